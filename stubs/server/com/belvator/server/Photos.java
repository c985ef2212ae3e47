// Part of the stand-in for the app's own backend server, which cannot be had (see BelvatorServer).
package com.belvator.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.belvator.server.BelvatorServer.Member;
import static com.belvator.server.BelvatorServer.NotFound;
import static com.belvator.server.BelvatorServer.Request;
import static com.belvator.server.BelvatorServer.SUCCESS;
import static com.belvator.server.BelvatorServer.obj;

/**
 * Part of the backend stand-in (see BelvatorServer): uploaded photos, their place (profile,
 * gallery or backstage) per community, and the picture files at /pictures/FILE and
 * /pictures/thumb/FILE (the thumbnail name has "l.jpeg" for ".jpeg"; the full picture is served).
 */
class Photos {
    private static final String[] KEYS = {"d", "r", "i"}; // dating, relationship, intimate

    private static class Photo {
        int mediaId, owner;
        String filename;
        Map<String, String> types = new LinkedHashMap<>(); // by KEYS: profile, gallery or backstage
    }

    private final BelvatorServer s;
    private final List<Photo> photos = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Uploads not yet saved as photos, by filename: their owner. */
    private final Map<String, Integer> pending = new HashMap<>();
    private int lastMediaId;

    Photos(BelvatorServer s) {
        this.s = s;
        s.route("/member/json/myprofile/uploadPicture", this::upload);
        s.route("/member/json/myprofile/savePicture", this::save);
        s.route("/member/json/myprofile/edit/pictures", r -> {
            List<Object> list = new ArrayList<>();
            for (Photo p : photos) {
                if (p.owner == r.me().userId)
                    list.add(obj("mediaId", p.mediaId, "filename", p.filename, "d", p.types.get("d"), "r", p.types.get("r"),
                            "i", p.types.get("i"), "rating", "A"));
            }
            return obj("list", list);
        });
        s.route("/member/json/myprofile/update/pictures", this::update);
        s.route("/member/json/myprofile/delete/picture", this::delete);
    }

    /** Public (profile photo first) or backstage filenames of a member's photos, by dating place. */
    List<String> pictures(Member m, boolean backstage) {
        List<String> list = new ArrayList<>();
        for (Photo p : photos) {
            if (p.owner == m.userId && "backstage".equals(p.types.get("d")) == backstage)
                list.add("profile".equals(p.types.get("d")) ? 0 : list.size(), p.filename);
        }
        return list;
    }

    byte[] serve(String filename) {
        String name = filename.startsWith("thumb/") ? filename.substring("thumb/".length()).replace("l.jpeg", ".jpeg") : filename;
        for (Photo p : photos) {
            if (p.filename.equals(name))
                return files.get(name);
        }
        throw new NotFound();
    }

    /** Keeps the file of any form part; nothing shows until savePicture. */
    private Object upload(Request r) {
        Member me = r.me();
        byte[] bytes = r.files.isEmpty() ? new byte[0] : r.files.values().iterator().next();
        if (bytes.length == 0)
            return obj("error", "No picture was received.");
        String directory = "u" + me.userId, picName = "p" + (files.size() + 1) + ".jpeg";
        files.put(directory + "/" + picName, bytes);
        pending.put(directory + "/" + picName, me.userId);
        int width = 0, height = 0;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            width = image.getWidth();
            height = image.getHeight();
        } catch (Exception e) {
            // a format ImageIO cannot read keeps an unknown size
        }
        return obj("directory", directory, "picName", picName, "width", String.valueOf(width), "height", String.valueOf(height));
    }

    /** Makes an upload a photo in the place its imageAppearsIn...=Y field names; the first public one is the profile photo. */
    private Object save(Request r) {
        r.me(); // a member call: without a session the reply is {"session":"-1"}
        String filename = r.get("directory") + "/" + r.get("fileName");
        Integer owner = pending.remove(filename);
        if (owner == null)
            return obj("success", false);
        String type = "gallery";
        for (String key : r.params.keySet()) {
            if (key.startsWith("imageAppearsIn") && "Y".equals(r.get(key)))
                type = key.endsWith("Backstage") ? "backstage" : key.endsWith("Profile") ? "profile" : "gallery";
        }
        if (type.equals("gallery") && pictures(s.members.get(owner), false).isEmpty())
            type = "profile";
        Photo p = new Photo();
        p.mediaId = ++lastMediaId;
        p.owner = owner;
        p.filename = filename;
        photos.add(p);
        for (String key : KEYS)
            place(p, key, type);
        return obj("success", true, "mediaId", p.mediaId);
    }

    /** One profile photo per community: a new one makes the previous one a gallery photo. */
    private void place(Photo photo, String key, String type) {
        for (Photo p : photos) {
            if (type.equals("profile") && p.owner == photo.owner && "profile".equals(p.types.get(key)))
                p.types.put(key, "gallery");
        }
        photo.types.put(key, type);
    }

    private Object update(Request r) {
        Member me = r.me();
        for (JsonElement element : JsonParser.parseString(String.valueOf(r.get("json"))).getAsJsonArray()) {
            JsonObject change = element.getAsJsonObject();
            for (Photo p : photos) {
                if (p.owner != me.userId || p.mediaId != change.get("id").getAsInt())
                    continue;
                for (String key : KEYS) {
                    if (change.has(key))
                        place(p, key, change.get(key).getAsString());
                }
            }
        }
        return SUCCESS;
    }

    /** A deleted profile photo is replaced by the oldest gallery photo. */
    private Object delete(Request r) {
        Member me = r.me();
        for (Photo p : new ArrayList<>(photos)) {
            if (p.owner != me.userId || p.mediaId != r.num("pictureId", 0))
                continue;
            photos.remove(p);
            for (String key : KEYS) {
                for (Photo other : photos) {
                    if ("profile".equals(p.types.get(key)) && other.owner == me.userId && "gallery".equals(other.types.get(key))) {
                        other.types.put(key, "profile");
                        break;
                    }
                }
            }
        }
        return SUCCESS;
    }
}
