/*
 * Wraps the member web API in one process-wide object: each public method builds a path, adds the
 * current session as a ";jsessionid=" path parameter and its arguments as a query string or form
 * body, POSTs it with OkHttp and maps the JSON reply to a model class with Gson. There are two
 * send routes. getJSONFromUrl checks the reply for an expired-session marker, logs in again with
 * stored credentials and repeats the request once. getRawJSONFromUrl sends once with no such check
 * and serves login, sign-up, ping and feedback. Session, credentials, cached profile, account info
 * and page size live in INSTANCE and are read and written by many methods without synchronization,
 * and every request is a blocking execute(), so callers must not be on the Android main thread.
 */
package com.belvator.mobile.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belvator.mobile.ui.BelvatorApplication;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.http.NameValuePair;
import org.apache.http.protocol.HttpContext;

/**
 * A single-constant enum gives one shared instance; all mutable fields below belong to it, so
 * every caller sees the same session and caches.
 */
public enum BelvatorService {
   INSTANCE;
   
   private static final String TAG = "BelvatorService";
   private static final Gson mGson = new Gson();
   // Every host the app calls; the system property belvator.server points it at another server
   public static String BASE_URL = System.getProperty("belvator.server", "http://localhost:8080");
   /**
    * Held only for whoever registers it; in this class only register, unregister and get touch it.
    */
   private AbstractItem conversationUser;
   public static final String COOKIE_FIELD = "JSESSIONID";

   /** Passwords go in a form body, never in the URL. */
   private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
   /**
    * Cache for getMyProfile; clear, clearMyProfile and updateProfile reset it to null so the next
    * getMyProfile fetches again.
    */
   private MyProfile myprofile = null;
   /**
    * Set by loadMyAccountInfo, which runs after password login, after a Facebook login that
    * returns an email, after a card deletion and after an approved purchase; a reply that fails to
    * parse leaves the previous value.
    */
   private MyAccountInfo myAccountInfo = null;
   /**
    * getJSONFromUrl reloads both from BelvatorPreference on each call, so values from saveLogin
    * last only until the next session-checked request.
    */
   private String mEmail,mPassword;
   /**
    * Value of a reply's "session" field that getJSONFromUrl reads as an expired session.
    */
   public static final String BELVATOR_UH_OH = "-1";
   /**
    * Null until a login yields a valid Token; while null, withSession() produces
    * ";jsessionid=null".
    */
   private String mSession;
   public static final String SESSION_IS_ALIVE = "sessionIsAlive";
   /**
    * Sent as the resultPerPage query parameter by the search and inbox calls; setResultPerPage
    * affects only requests built afterwards.
    */
   private int resultPerPage = 16;
   
   
   
   public static final String RESULT_PER_PAGE = "resultPerPage";
   
   private final static boolean DEV = false;
   private final static boolean DEBUG = false;
   
   public void registerConversationUser(AbstractItem user){
      this.conversationUser = user;
   }
   public void unregisterConverstaionUser(){
      this.conversationUser = null;
   }
   public AbstractItem getConversationUser(){
      return this.conversationUser;
   }
   
   public MyAccountInfo getMyAccountInfo(){
      return this.myAccountInfo;
   }
   
   /**
    * Drops session, credentials and the cached profile, but keeps myAccountInfo and
    * conversationUser; the next session-checked call reloads the credentials from preferences
    * anyway.
    */
   public void clear(){
      this.mSession = null;
      this.mEmail = null;
      this.mPassword = null;
      clearMyProfile();
   }
   public void clearMyProfile(){
      myprofile = null;
   }
   public String getSession(){
      return this.mSession;
   }
   public void saveLogin(String email,String password){
      this.mEmail = email;
      this.mPassword = password;
   }
   public String getEmail(){
      return this.mEmail;
   }
   public String getPassword(){
      return this.mPassword;
   }
   
   public void setResultPerPage(int resultPerPage) {
      this.resultPerPage = resultPerPage;
   }
   /**
    * Empty text/plain body shared by most requests, which carry their data in the query string;
    * OkHttp refuses a POST built with a null body, so one is always supplied.
    */
   MediaType mediaType = MediaType.parse("text/plain");
   RequestBody body = RequestBody.create("", mediaType);
   
   /**
    * Goes straight through call(), so there is no expired-session retry, and mSession is left as
    * it was.
    */
   public void logOut() {
      String jsonResult;
      jsonResult = call("/member/logOut" + withSession(), body);
      Log.d(TAG, "logOut jsonResult: " + jsonResult);
   }
   
   /**
    * Pings first and fetches the next page only when the ping returns a valid token, without the
    * relogin retry; returns null when the ping fails, there is no reply or the JSON is malformed.
    * Example: searchId 42, next page 3, page size 16 gives "?searchId=42&page=3&resultPerPage=16".
    */
   public SearchResult nextSearch(SearchResult.Navigation navigation, Type.CommunityType type) {
      String urlLink = "/member/" + type.getValue() + "/json/search/subsequent/page" + withSession();
      String parameters = "?searchId=" + navigation.getSearchId() + "&page=" + navigation.getNext() + "&" + RESULT_PER_PAGE + "=" + resultPerPage;
      String jsonResult;
      SearchResult res = null;
      
      
      Token token = ping();
      if (token != null && token.isValid()) {
         jsonResult = getRawJSONFromUrl(urlLink + parameters,body);
   
         Log.d(TAG, "NextSearch: " + jsonResult);
         try{
            res = mGson.fromJson(jsonResult, SearchResult.class);
         }catch(JsonSyntaxException e){}
      }
      
      return res;
   }
   
   /**
    * The saved-search name is URL-encoded; a JsonSyntaxException from parsing is not caught here
    * and reaches the caller.
    */
   public SearchResult initSavedSearch(String searchName) {
      String urlLink = "/member/dating/search/conductSavedSearch" + withSession();
      String parameters = "?savedSearchName=" + encode(searchName) + "&" + RESULT_PER_PAGE + "=" + resultPerPage;
      
      
      String jsonResult = getJSONFromUrl(urlLink + parameters,body);
      return mGson.fromJson(jsonResult, SearchResult.class);
   }
   
   /**
    * Each pair is appended as name=value exactly as given, so callers must pass text that is
    * already query-safe. Example: one pair (age, 30) gives "?resultPerPage=16&age=30". Parse
    * errors propagate.
    */
   public SearchResult initSearch(final List<NameValuePair> params, Type.CommunityType type) {
      String urlLink= "/member/" + type.getValue() + "/json/search/custom" + withSession();
      String parameters = "?" +RESULT_PER_PAGE + '='+resultPerPage;
      for (NameValuePair param : params) parameters += "&" + param.getName() + "=" + param.getValue();
      String jsonResult = getJSONFromUrl(urlLink+parameters,body);
      Log.d(TAG, "InitSearch : " + jsonResult);
      return mGson.fromJson(jsonResult, SearchResult.class);
   }
   
   /**
    * searchId becomes a path segment as given, before the session parameter.
    */
   public SearchResult initPredefinedSearch(final String searchId) {
      String urlLink = "/member/dating/json/search/predefined/"+ searchId + withSession();
      String parameters = "?" +RESULT_PER_PAGE + '='+resultPerPage;
      String jsonResult = getJSONFromUrl(urlLink+parameters,body);
      return mGson.fromJson(jsonResult, SearchResult.class);
   }
   
   /**
    * The session goes in the path, so the query string must be appended after this text.
    * getJSONFromUrl's relogin finds and replaces exactly this text, so URLs must be built with it
    * from mSession.
    */
   private String withSession(){
      return ";jsessionid=" + mSession;
   }
   
   /**
    * Used during sign-up, where the session comes from SignupAccount rather than from mSession.
    */
   private String withSession(String session){
      return ";jsessionid=" + session;
   }
   
   
   /**
    * A null navigation asks for the first page. A navigation whose next page is zero or less means
    * there are no more pages, and an empty Inbox is returned without a request. Example: searchId
    * 7, next 2 appends "&searchId=7&page=2" after the page size. Returns null when parsing throws.
    */
   public Inbox getInbox(SearchResult.Navigation navigation, Inbox.Type type) {
      boolean resetSearchPagination = navigation != null && navigation.getNext() <= 0;
      
      if (resetSearchPagination)
         return new Inbox();
      
      Boolean searchIdForPagination = navigation != null;
      String searchIdParameter = searchIdForPagination ? "&searchId=" + navigation.getSearchId() + "&page=" + navigation.getNext() : "";
      String parameters = "?messageType=mailGroup&" + "boxType=" + type.getValue() + "&" + RESULT_PER_PAGE + "=" + resultPerPage +
            searchIdParameter;
      String urlLink = "/member/mailbox/getList" + withSession();
      
      String jsonResult = getJSONFromUrl(urlLink + parameters,body);
      try {
         return mGson.fromJson(jsonResult, Inbox.class);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
   
   public void removeMessage(int userId) {
      updateMessageStatus(userId, Type.MessageStatus.DELETE);
   }
   
   public void markMessageSeen(int userId) {
      updateMessageStatus(userId, Type.MessageStatus.SEEN);
   }
   
   /**
    * Both removeMessage and markMessageSeen use this; the reply is discarded.
    */
   private void updateMessageStatus(int userId, Type.MessageStatus status) {
      String urlLink = "/member/action/messages/update" + withSession();
      String parameter = "?userId=" + userId + "&status=" + status.getStatusValue();
      getJSONFromUrl(urlLink + parameter,body);
   }
   
   /**
    * A TypeToken keeps the element type so Gson builds SavedSearch objects rather than maps;
    * returns null on any parse exception.
    */
   public List<SavedSearch> getSavedSearch() {
      String urlLink = "/member/search/saved" + withSession();
      
      java.lang.reflect.Type collectionType = new TypeToken<ArrayList<SavedSearch>>() {
      }.getType();
      
      String jsonResult = getJSONFromUrl(urlLink,body);
      try {
         return mGson.fromJson(jsonResult, collectionType);
         
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
   
   /**
    * A null reply parses to null, which is stored, so the next call fetches again; only a parsed
    * profile is reused. Each fetch overwrites the cache.
    */
   public MyProfile getMyProfile() {
      if (myprofile != null)
         return myprofile;
      
      String urlLink = "/member/dating/v1.2/json/viewmyprofile" + withSession();
      
      String jsonResult = getJSONFromUrl(urlLink,body);
      Log.d(TAG, "[getMyProfile] jsonResult: " + jsonResult);
      try {
         myprofile =  mGson.fromJson(jsonResult, MyProfile.class);
         Log.d("profileList", "[getMyProfile] myprofile: " + jsonResult);
         
         

         return myprofile;
      } catch (JsonSyntaxException e) {
         e.printStackTrace();
         return null;
      }
   }
   
   /**
    * Passing false turns off the relogin retry. login calls this, and a retry inside it would call
    * login again, which would call this again, with no limit.
    */
   private void loadMyAccountInfo(boolean protectloop) {
      String urlAccountInfo = "/member/billing/accountInfo" + withSession();
      String jsonResult = getJSONFromUrl(urlAccountInfo,body, protectloop);
      Log.d(TAG, "billin getAccountInfo jsonResult: " + jsonResult);
      try {
         myAccountInfo = mGson.fromJson(jsonResult, MyAccountInfo.class);
      } catch (JsonSyntaxException e) {
         e.printStackTrace();
      }
      
   }
   
   public void loadMyAccountInfo() {
      loadMyAccountInfo(true);
   }
   
   /**
    * Account info is reloaded afterwards so the cached card list reflects the deletion.
    */
   public void deleteCreditCard(int cardId) {
      String urlLink = "/member/billing/deleteCreditCard" + withSession();
      String parameter = "?cardId=" + cardId ;
      
      getJSONFromUrl(urlLink + parameter,body);
      loadMyAccountInfo();
   }
   
   public void cancelAutoRenew() {
      String urlLink = "/member/billing/cancelAutoRenew" + withSession();
      getJSONFromUrl(urlLink,body);
   }
   
   /**
    * Same endpoint as getMyProfile but mapped to any class and never cached.
    */
   public <T>T getMyProfileGeneric(Class<T> clazz){
      String urlLink = "/member/dating/v1.2/json/viewmyprofile" + withSession();
      String jsonResult = getJSONFromUrl(urlLink,body);
      try {
         return mGson.fromJson(jsonResult, clazz);
      } catch (JsonSyntaxException e) {
         e.printStackTrace();
         return null;
      }
   }
   
   /**
    * Fetches by userId through the session-checked route; null on malformed JSON or no reply.
    */
   public Profile getProfile(int userId, Type.CommunityType type) {
      String urlLink = "/member/dating/v1.1/json/search/viewProfileByUserId" + withSession();
      String params = "?userId=" + userId;
      String jsonResult = getJSONFromUrl(urlLink + params,body);
      try {
         return mGson.fromJson(jsonResult, Profile.class);
      } catch (JsonSyntaxException e) {
         e.printStackTrace();
         return null;
      }
   }
   
   /**
    * The item's community picks the path segment; the reply is discarded.
    */
   public void addView(AbstractItem item) {
      String urlLink = "/member/" + item.getCommunity().getValue() + "/v1.1/json/search/addViewByUserId" + withSession();
      String parameters = "?userId=" + item.getUserId();
      getJSONFromUrl(urlLink + parameters,body);
   }
   
   /**
    * The fixed smileId1 and smileId2 values are sent as written.
    */
   public void addLike(AbstractItem item) {
      String urlLink = "/member/" + item.getCommunity().getValue() + "/json/smile/send" + withSession();
      String parameters = "?targetUserId=" + item.getUserId() + "&smileId1=1&smileId2=2";
      getJSONFromUrl(urlLink + parameters,body);
   }
   
   /**
    * Same as the item version, but always in the dating community.
    */
   public void addLike(int userId) {
      String urlLink = "/member/dating/json/smile/send" + withSession();
      String parameters = "?targetUserId=" + userId + "&smileId1=1&smileId2=2";
      getJSONFromUrl(urlLink + parameters,body);
   }
   
   public void addHotlist(AbstractItem item) {
      String urlLink = "/member/" + item.getCommunity().getValue() + "/action/hotlist/add" + withSession();
      String parameters = "?userId=" + item.getUserId();
      getJSONFromUrl(urlLink + parameters,body);
   }
   
   /**
    * Sends the access token as a multipart form with no session and no retry. Account info is
    * loaded only when the reply has an email longer than three characters. Unlike the password
    * login, mSession is not set here. Any exception gives null.
    */
   public FacebookAuth login(String accessToken) {
      String urlLink = "/member/entrance/facebookAuth";
      RequestBody requestBody = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("access_token", accessToken)
            .build();
      String jsonResult = getRawJSONFromUrl(urlLink, requestBody);
      try {
         FacebookAuth fuser = mGson.fromJson(jsonResult, FacebookAuth.class);
         if(fuser!=null ){
            if(fuser.getEmail()!=null && fuser.getEmail().length()>3 )
               loadMyAccountInfo();
         }
         return fuser;

      } catch (Exception e) {
         Log.e(TAG, "getToken Error", e);
         return null;
      }
   }
   
   public Token login(String email, String password){
      return login(email, password, null);
   }
   
   /**
    * Returns the raw reply text without parsing, or null when the request fails.
    */
   public String sendPassword(String email) {
      String urlLink = "/member/entrance/sendPassword";
      RequestBody requestBody = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("emailAddress", email)
            .build();
      return getRawJSONFromUrl(urlLink, requestBody);
   }
   /**
    * The device registration id and fixed flags go in the query; the encoded credentials go in a
    * form body. On a valid token the session is stored before loading account info, because that
    * call builds its URL from mSession. The token is returned whether valid or not: null when
    * there was no reply, an empty Token when the JSON was malformed.
    */
   public Token login(String email, String password, String access_token) {
      Log.d("urlFromLogin",BASE_URL);
      String urlLink = "/member/entrance/authenticate";
      String parameters = "?deviceId=" + BelvatorApplication.getInstance().getRegistrationId() + "&deviceType=A&returnStatusOnly=Y";
      RequestBody credentials = RequestBody.create("login=" + encode(email) + "&password=" + encode(password), FORM);
      Log.d(TAG, "Request Body Login " + body);
      String jsonResult = getRawJSONFromUrl(urlLink + parameters,credentials);
      Log.d(TAG, "Login Calling API" + jsonResult);
      Token token = getTokenFromJsonResult(jsonResult);
      if (token != null && token.isValid()) {
         mSession = token.getSession();
         Log.d(TAG, "authenticated session:" + mSession);
         loadMyAccountInfo(false);
      }
      return token;
   }
   
   /**
    * The email is sent twice, as email and emailconf. There is no session and no retry. Malformed
    * JSON gives an empty UpdateResponse, but a missing reply parses to null.
    */
   public UpdateResponse createAccount(String email, String password) {
      String parameters = "email=" + encode(email) + "&emailconf=" + encode(email) + "&password=" + encode(password) + "&terms=true";
      
      String jsonResult = getRawJSONFromUrl("/mobilejoin/v1.1/json/saveAccount", RequestBody.create(parameters, FORM));
      
      UpdateResponse response;
      try {
         response = mGson.fromJson(jsonResult, UpdateResponse.class);
      } catch (Exception e) {
         Log.e(TAG, "getToken Error", e);
         response = new UpdateResponse();
      }
      return response;
   }
   
   /**
    * Resolves the postal code to location ids first; that lookup uses mSession, while the save
    * itself uses the SignupAccount's session. Numeric and choice fields are sent as their string
    * form without encoding, and the height is fixed at 5 ft 6 in. Any exception, including from
    * the lookup, yields an empty UpdateResponse.
    */
   public UpdateResponse createProfile(SignupAccount sc) {
      Location location;
      
      try {
         location = checkPostalCode(sc.getPostalCode());
         
         String ps = "email=" + encode(sc.getEmail())
               + "&password=" + encode(sc.getPassword())
               + "&gender=" + sc.getGender()
               + "&year=" + sc.getYear()
               + "&month=" + sc.getMonth()
               + "&day=" + sc.getDay()
               + "&postalCode=" + encode(sc.getPostalCode())
               + "&nickname=" + encode(sc.getNickname())
               + "&openingLine=" + encode(sc.getOpeningLine())
               + "&targetGender=" + sc.getTargetGender()
               + "&casualDates=" + sc.getCasualDates()
               + "&relationship=" + sc.getRelationship()
               + "&longTerm=" + sc.getLongTerm()
               + "&friends=" + sc.getFriends()
               + "&hookups=" + sc.getHookups()
               + "&heightFt=5&heightIn=6"
               + "&countryId=" + location.getCountryId()
               + "&stateId=" + location.getStateId()
               + "&countyId=" + location.getCountyId()
               + "&cityId=" + location.getCityId();
         
         String urlLink = "/mobilejoin/v1.1/json/saveProfile" + withSession(sc.getSession());
         
         
         UpdateResponse response;
         
         String jsonResult = getRawJSONFromUrl(urlLink, RequestBody.create(ps, FORM));
         try {
            response = mGson.fromJson(jsonResult, UpdateResponse.class);
         } catch (Exception e) {
            e.printStackTrace();
            response = new UpdateResponse();
         }
         
         return response;
      } catch (Exception e) {
         e.printStackTrace();
         return new UpdateResponse();
      }
   }
   
   /**
    * Never returns null: no reply, malformed JSON or a null parse all end in an empty Location.
    */
   public Location checkPostalCode(String postalCode) {
      String urlLink = "/mobilejoin/json/checkPostalCode" + withSession();
      String params = "?postalCode=" + encode(postalCode);
      
      String jsonResult = getRawJSONFromUrl(urlLink + params,body);
      
      try {
         // no reply (a network error) gives null here, and falls to the empty Location below
         Location location = mGson.fromJson(jsonResult, Location.class);
         if (location != null)
            return location;
      } catch (Exception e) {
         e.printStackTrace();
         Log.e(TAG, "checkPostalCode error: " + jsonResult);
      }
      return new Location();
   }
   
   /**
    * Serializes the profile to a JSON tree, cleans the language list, overwrites the location ids
    * from a postal-code lookup, and sends the whole object as one URL-encoded "json" query
    * parameter. Always returns a non-null UpdateResponse.
    */
   public UpdateResponse updateProfile(MyProfile profile) {
      String urlLink = "/member/v1.1/json/myprofile/saveProfile" + withSession();
      String parameters;
      
      String json = mGson.toJson(profile);
      
      JsonObject jsonObject = (JsonObject) new JsonParser().parse(json);
      JsonArray jsonArray = jsonObject.getAsJsonArray("languages");
      JsonArray newJsonArray = new JsonArray();
      
      // Each language entry whose getAsInt throws UnsupportedOperationException, such as a JSON
      // null or an object, counts as 0, and zero or negative ids are dropped. Example: [3, 0, 5]
      // becomes [3, 5].
      if (jsonArray != null) {
         for (JsonElement jsonElement : jsonArray) {
            
            Integer langId = 0;
            try {
               langId = jsonElement.getAsInt();
            } catch (UnsupportedOperationException e) {
            }
            if (langId > 0)
               newJsonArray.add(new JsonPrimitive(langId));
         }
         
         jsonObject.add("languages", newJsonArray);
      }
      
      // An empty Location from a failed lookup still supplies whatever default ids it holds, and
      // these replace the profile's own.
      Location loc = checkPostalCode(profile.getZipcode());
      jsonObject.add("countryId", new JsonPrimitive(loc.getCountryId()));
      jsonObject.add("stateId", new JsonPrimitive(loc.getStateId()));
      jsonObject.add("countyId", new JsonPrimitive(loc.getCountyId()));
      jsonObject.add("cityId", new JsonPrimitive(loc.getCityId()));
      Log.d(TAG, "updateProfile json: " + jsonObject.toString());
      parameters = "?json=" + encode(jsonObject);
      String jsonResult = getJSONFromUrl(urlLink + parameters,body);
      
      UpdateResponse response;
      try {
         
         // The cache is dropped before parsing, so it is cleared even when the reply cannot be
         // read.
         clearMyProfile();
         
         response = mGson.fromJson(jsonResult, UpdateResponse.class);
         
         if (response == null) {
            response = new UpdateResponse();
         }
      } catch (Exception e) {
         Log.e(TAG, "updateProfile Error", e);
         response = new UpdateResponse();
      }
      return response;
   }
   
   /**
    * Sends the fixed showResponseGeneratedByCannedMessage value as written; null on failure.
    */
   public ArrayList<ConversationItem> getConversation(int userId) {
      String urlLink = "/member/v1.1/json/stats/conversation/list" + withSession();
      String params = "?userId=" + userId + "&showResponseGeneratedByCannedMessage=" + 2;
      String jsonResult = getJSONFromUrl(urlLink + params,body);
      
      return getConversationItemFrom(jsonResult);
   }
   
   /**
    * Uses a TypeToken so list elements become ConversationItem; returns null on any exception or
    * when there is no reply.
    */
   private ArrayList<ConversationItem> getConversationItemFrom(String jsonResult) {
      java.lang.reflect.Type collectionType = new TypeToken<ArrayList<ConversationItem>>() {
      }.getType();
      
      try {
         return mGson.fromJson(jsonResult, collectionType);
         
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
   
   /**
    * The community value fills the %s in the path; the text is URL-encoded and the reply is only
    * logged.
    */
   public void sendIm(int uid, Type.CommunityType type, String text) {
      String urlLink = String.format("/member/%s/json/im/send" + withSession(), type.getValue());
      String parameters = "?targetId=" + uid + "&text=" + encode(text);
      String jsonResult = getJSONFromUrl(urlLink + parameters,body);
      Log.d(TAG, "sendIM result:" + jsonResult);
   }
   
   /**
    * Always the dating community; the canned choice is sent as its value.
    */
   public void sendCannedMessage(int uid, RequestSent.Type requestSent) {
      String urlLink = "/member/dating/json/im/send" + withSession();
      String parameters = "?targetId=" + uid + "&requestSent=" + requestSent.getValue();
      String jsonResult = getJSONFromUrl(urlLink + parameters,body);
      Log.d(TAG, "sendCannedMessage result:" + jsonResult);
   }
   
   public void sendMessageAsInitial(int uid, Type.CommunityType type, String text) {
      String urlLink = String.format("/member/%s/json/mail/send" + withSession(), type.getValue());
      String parameters = "?targetId=" + uid + "&body=" + encode(text);
      String jsonResult = getJSONFromUrl(urlLink + parameters,body);
      Log.d(TAG, "sendMessageAsInitial result:" + jsonResult);
   }
   
   /**
    * originId and messageType tie the reply to the message being answered.
    */
   public void sendMessageAsReply(int uid, Type.CommunityType type, int originId, ConversationItem.MessageType messageType, String text) {
      String urlLink = String.format("/member/%s/json/mail/reply" + withSession(), type.getValue());
      String parameters = "?targetId=" + uid + "&body=" + encode(text) + "&originId=" + originId + "&messageType=" + messageType.getValue();
      String jsonResult = getJSONFromUrl(urlLink + parameters,body);
      Log.d(TAG, "sendMessageAsReply result:" + jsonResult);
   }
   
   /**
    * Defaults to showing the picture as the profile photo.
    */
   public void savePictureInfo(PictureResult pr, Type.CommunityType type) {
      savePictureInfo(pr, type, true);
   }
   
   /**
    * The flag name is built from the community and the destination. Example: if getCapFirstValue()
    * gives "Dating", the profile case sends imageAppearsInDatingProfile=Y. The local body replaces
    * the shared empty one for this request.
    */
   public void savePictureInfo(PictureResult pr, Type.CommunityType type, boolean asProfilePhoto) {
      String show = asProfilePhoto ? "Profile" : "Gallery";
      Log.d(TAG, "savePicture CAlled:");
      
      RequestBody body = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("directory", pr.getDirectory())
            .addFormDataPart("fileName", pr.getPicName())
            .addFormDataPart("width", pr.getWidth())
            .addFormDataPart("height", pr.getHeight())
            .addFormDataPart("action", "submit")
            .addFormDataPart("invalidPictureFormatError", "false")
            .addFormDataPart("noPictureNameError", "false")
            .addFormDataPart("imageAppearsIn" + type.getCapFirstValue() + show, "Y")
            .build();
      
      String urlLink = "/member/json/myprofile/savePicture" + withSession();
      String jsonResult = getJSONFromUrl(urlLink,body);
      Log.d(TAG, "savePicture result:" + jsonResult);
   }
   
   /**
    * Same form as savePictureInfo, but the flag ends in "Backstage" instead of Profile or Gallery.
    */
   public void savePictureInfoPrivate(PictureResult pr, Type.CommunityType type) {
      RequestBody body = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("directory", pr.getDirectory())
            .addFormDataPart("fileName", pr.getPicName())
            .addFormDataPart("width", pr.getWidth())
            .addFormDataPart("height", pr.getHeight())
            .addFormDataPart("action", "submit")
            .addFormDataPart("invalidPictureFormatError", "false")
            .addFormDataPart("noPictureNameError" , "false")
            .addFormDataPart("imageAppearsIn"+type.getCapFirstValue()+"Backstage", "Y")
            .build();
      
      String jsonResult = getJSONFromUrl("/member/json/myprofile/savePicture" + withSession(), body);
      Log.d(TAG, "savePicture result:" + jsonResult);
   }
   
   /**
    * The community goes as cmty and the id as ids in the query.
    */
   public void deleteFavourites(Type.CommunityType type, int id) {
      String urlLink = String.format("/member/json/hotlist/delete" + withSession(), type.getLowerFirstValue(), id);
      String parameters = "?cmty=" + type.getLowerFirstValue() + "&ids=" + id;
      String jsonResult = getJSONFromUrl(urlLink + parameters,body);
      Log.d(TAG, "deleteFavourites result:" + jsonResult);
   }
   
   public void deleteLike(Type.CommunityType type, int id) {
      String urlLink = String.format("/member/json/smile/outbox/delete" + withSession(), type.getLowerFirstValue(), id);
      String parameters = "?cmty=" + type.getLowerFirstValue() + "&ids=" + id;
      String jsonResult = getJSONFromUrl(urlLink + parameters,body);
      Log.d(TAG, "deleteLike result:" + jsonResult);
   }
   
   /**
    * Returns null when parsing throws.
    */
   public PhotoList loadAllPictures() {
      String urlLink = "/member/json/myprofile/edit/pictures" + withSession();
      
      String result = getJSONFromUrl(urlLink,body);
      Log.d("EDITES", result);
      
      try {
         return mGson.fromJson(result, PhotoList.class);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }
   
   /**
    * Each photo becomes an object with its id, plus keys d, r and i only for types that are set.
    * Example: id 9 with only a dating type gives [{"id":9,"d":...}]. The array text goes into the
    * query without encoding.
    */
   public void updatePicture(List<Photo> photoList) {
      String urlLink = "/member/json/myprofile/update/pictures" + withSession();
      JsonObject jsonObject;
      JsonArray jsonArray = new JsonArray();
      
      for (Photo photo : photoList) {
         jsonObject = new JsonObject();
         jsonObject.addProperty("id", photo.getMediaId());
         if (photo.getDatingType() != null) {
            jsonObject.addProperty("d", photo.getDatingType().getValue());
         }
         if (photo.getRelationshipType() != null) {
            jsonObject.addProperty("r", photo.getRelationshipType().getValue());
         }
         if (photo.getIntimateType() != null) {
            jsonObject.addProperty("i", photo.getIntimateType().getValue());
         }
         jsonArray.add(jsonObject);
      }
      
      String parameter = "?json=" + jsonArray;
      String result = getJSONFromUrl(urlLink + parameter,body);
      
      Log.d(TAG, "updatePicture result: " + result);
   }
   
   public void deletePicture(int pictureId) {
      String urlLink = "/member/json/myprofile/delete/picture" + withSession();
      String parameters = "?pictureId=" + pictureId;
      String jsonResult = getJSONFromUrl(urlLink + parameters,body);
      Log.d(TAG, "deletePicture result: " + jsonResult);
   }
   
   public MyCount getMyCount() {
      String urlLink = "/member/v1.1/json/mycounts" + withSession();
      
      String jsonResult = getJSONFromUrl(urlLink,body);
      Log.d(TAG, "MyCount result:" + jsonResult);
      
      try {
         return mGson.fromJson(jsonResult, MyCount.class);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }
   
   public void block(AbstractItem item) {
      String urlLink = String.format("/member/%s/block/user" + withSession(), item.getCommunity().getValue());
      String params = "?userId=" + item.getUserId();
      String jsonResult = getJSONFromUrl(urlLink + params,body);
      Log.d(TAG, "block result:" + jsonResult);
   }
   
   public void unblock(AbstractItem item) {
      String urlLink = String.format("/member/%s/unblock/user" + withSession(), item.getCommunity().getValue());
      String params = "?userId=" + item.getUserId();
      String jsonResult = getJSONFromUrl(urlLink + params,body);
      Log.d(TAG, "unblock result:" + jsonResult);
   }
   
   /**
    * Both passwords go URL-encoded in a form body, so the URL holds only the session.
    */
   public void savePassword(String oldPassword, String newPassword) {
      String urlLink = "/member/account/secure_info/save" + withSession();
      String parameter = "oldpasswd=" + encode(oldPassword) + "&password=" + encode(newPassword);
      String jsonResult = getJSONFromUrl(urlLink, RequestBody.create(parameter, FORM));
      Log.d(TAG, "savePassword result:" + jsonResult);
   }
   
   /**
    * The URL is made absolute here, so absoluteUrl true keeps BASE_URL from being added twice;
    * there is no relogin retry. The email fills both email1 and email2.
    */
   public void sendFeedback(String name, String email, String reason, String feedback) {
      String urlLink = BASE_URL + "/001/guest/helpForm.act" + withSession();
      String params = "?username=" + encode(name) + "&email1=" + encode(email) + "&email2=" + encode(email) + "&reason=" + encode(reason) + "&messageText=" + encode(feedback);
      String jsonResult = getRawJSONFromUrl(urlLink + params,body,true);
      Log.d(TAG, "sendFeedback result:" + jsonResult);
   }
   
   /**
    * Returns the counts after the reset, or null when parsing throws.
    */
   public MyCount resetCount(Type.Count type) {
      String urlLink = "/member/v1.1/json/resetCounts" + withSession();
      String parameters = "?type=" + type.getValue();
      String jsonResult = getJSONFromUrl(urlLink + parameters,body);
      Log.d(TAG, "resetCount result:" + jsonResult);
      try {
         return mGson.fromJson(jsonResult, MyCount.class);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }
   
   public void report(AbstractItem item, int reportId) {
      Log.d(TAG, "report item: " + item + " reportId: " + reportId);
      String urlLink = "/member/report/submit" + withSession();
      String parameters = "?abusiveUserId=" + item.getUserId() + "&abusiveReportId=" + reportId;
      String jsonResult = getJSONFromUrl(urlLink + parameters,body);
      Log.d(TAG, "report result:" + jsonResult);
   }
   
   public void deleteAccount(int reason) {
      Log.d(TAG, "deleteAccount reasonId: " + reason);
      String urlLink = "/member/account/delete/save" + withSession();
      String parameters = "?reason=" + reason;
      String jsonResult = getJSONFromUrl(urlLink + parameters,body);
      Log.d(TAG, "delete result:" + jsonResult);
   }
   
   public void saveUnitPreference(Type.Units type) {
      String urlLink = "/member/account/preference/save" + withSession();
      String parameters = "?unitPref=" + type.getStringVal();
      String jsonResult = getJSONFromUrl(urlLink + parameters,body);
      Log.d(TAG, "saveUnitPreference result:" + jsonResult);
   }
   
   /**
    * An empty list sends nothing. The first pair opens the query with '?' and the rest use '&';
    * example: (a,1),(b,2) gives "?a=1&b=2". Values are not encoded.
    */
   public void saveNewsletterAndPush(List<NameValuePair> params) {
      if (params.isEmpty()) {
         return;
      }
      
      String urlLink = "/member/account/newsletter/save" + withSession();
      
      StringBuilder parameters = new StringBuilder();
      for (NameValuePair param : params) {
         parameters.append(parameters.length() == 0 ? '?' : '&').append(param.getName()).append('=').append(param.getValue());
      }
      getJSONFromUrl(urlLink + parameters,body);
   }
   
   /**
    * Uses the raw route, so an expired session shows up as a Token that is not valid instead of
    * starting a relogin.
    */
   private Token ping() {
      String urlLink = "/member/v1.1/json/ping" + withSession();
      
      String jsonResult = getRawJSONFromUrl(urlLink,body);
      return getTokenFromJsonResult(jsonResult);
   }
   
   /**
    * Gson by default leaves out null fields, so only fields that are set become form fields. An
    * approved purchase refreshes account info; returns null on malformed JSON.
    */
   public PurchaseResponse purchase(PurchaseRequest pr) {
      String urlLink = "/member/billing/purchase" + withSession();
      // each field set on the request goes as a form field of the same name
      FormBody.Builder form = new FormBody.Builder();
      for (Map.Entry<String, JsonElement> field : mGson.toJsonTree(pr).getAsJsonObject().entrySet()) {
         form.add(field.getKey(), field.getValue().getAsString());
      }
      String jsonResult = getJSONFromUrl(urlLink, form.build());
      Log.d(TAG, "purchase result:" + jsonResult);
      try {
         PurchaseResponse response = mGson.fromJson(jsonResult, PurchaseResponse.class);
         if (response != null && response.isApproved()) {
            loadMyAccountInfo();
         }
         return response;
      } catch (JsonSyntaxException e) {
         e.printStackTrace();
         return null;
      }
   }
   /** A value typed by the member, as it goes into a query string. */
   private static String encode(Object value) {
      try {
         return URLEncoder.encode(String.valueOf(value), "UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Returns null for a missing reply, since Gson gives null, and an empty Token for malformed
    * JSON.
    */
   private Token getTokenFromJsonResult(String jsonResult) {
      try {
         return mGson.fromJson(jsonResult, Token.class);
      } catch (Exception e) {
         Log.e(TAG, "getToken Error", e);

         return new Token();
      }
   }
   /**
    * Reply text is returned unchanged when it is null, not JSON, not an object, or protectloop is
    * false. Otherwise a "session" field equal to "-1" starts one login with the stored credentials
    * and one repeat of the request, whose reply is returned without being checked again.
    */
   private String getJSONFromUrl(String url, RequestBody body, boolean protectloop) {
     
      BelvatorPreference pref = new BelvatorPreference(BelvatorApplication.getInstance());
      // Credentials come from preferences on every call, so the relogin uses what is saved there.
      mEmail = pref.getLogin();
      mPassword = pref.getPassword();
      Log.d(TAG, "GetJsonRawUrl: "+mEmail);
      Log.d(TAG, "GetJsonRawUrl: "+mSession);
      String jsonResult = call(url, body);
      Log.d(TAG, "GetJsonRawUrl Result: "+jsonResult);
      
      JsonElement result = null;
      try {
         result = new JsonParser().parse(jsonResult);
      }
      catch(Exception e ) {
         Log.d(TAG, "MalformedJsonException" +e);
      }
      
      if (protectloop == true && result != null && result.isJsonObject()) {
         
         // session expired: log in again and repeat the call
         Log.d(TAG, "GetJsonRawUrl: Relogin"+result);
         JsonElement sessionElement = result.getAsJsonObject().get("session");
         Log.d(TAG, "GetJsonRawUrl: "+"jSession"+sessionElement);
         if ((sessionElement != null) && (sessionElement.getAsString().equals(BELVATOR_UH_OH))) {
            mEmail = pref.getLogin();
            mPassword = pref.getPassword();
            Log.d(TAG, "session -1 detected. Re-login (" + mEmail + " ) and re-call: " + url);
            
            // Captured before login, because login changes mSession and the old path text would no
            // longer be known.
            String staleSession = withSession();
            Token token = login(mEmail, mPassword);
            Log.d(TAG, "GetJsonRawUrl: "+"token"+token);
            
            // login returns null only when there was no reply; in that case the original "-1"
            // reply is returned. mSession is then set from the token whether or not it is valid.
            if (token != null) {
               mSession = token.getSession();
               // Example: "/member/x;jsessionid=OLD?y=1" becomes "/member/x;jsessionid=NEW?y=1"
               // before the single repeat.
               return call(url.replace(staleSession, withSession()),body);
            }
         }
      }
      return jsonResult;
   }
   
   /**
    * Allows both modern and compatible TLS settings and sets two-minute call, connect and write
    * timeouts; the read timeout keeps OkHttp's default. Any builder exception is rethrown
    * unchecked.
    */
   public static OkHttpClient prepareClient() {


      try {
         OkHttpClient.Builder builder = new OkHttpClient.Builder();
         builder.connectionSpecs(Arrays.asList(
               ConnectionSpec.MODERN_TLS,
               ConnectionSpec.COMPATIBLE_TLS
         )).callTimeout(2, TimeUnit.MINUTES).connectTimeout(2, TimeUnit.MINUTES).writeTimeout(2, TimeUnit.MINUTES);

         return builder.build();
      } catch (Exception e) {

         throw new RuntimeException(e);
      }
   }
   private String getFacebookJSONFromUrl(final String url, final List<NameValuePair> params) {
      OkHttpClient client = prepareClient();
      FormBody.Builder reqBuilder = new FormBody.Builder();
      for (NameValuePair param:params){

         Log.d("Erros",param.getName()+param.getValue());
         reqBuilder.addEncoded( param.getName(),param.getValue());
      }

      FormBody formBody = reqBuilder.build();
      Request request = new Request.Builder()
            .url(url)
            .post(formBody)
            .build();

      String jsonData = null;
      try (Response response = client.newCall(request).execute()) {
         jsonData = response.body().string();
      } catch (IOException e) {
         e.printStackTrace();
      }
      
      return jsonData;
   }
   
   /**
    * The default session-checked route, with relogin on.
    */
   private String getJSONFromUrl(String url,RequestBody body) {
      return getJSONFromUrl(url, body,true);
   }
   
   /**
    * Prefixes BASE_URL and logs full request and response bodies through the interceptor. Returns
    * the body text for any HTTP status, or null on an IOException, so callers get null on network
    * failure.
    */
   private String call(String url, RequestBody body){
      Log.d(TAG, "CALL: BODY "+body);
      url = BASE_URL + url;
      Log.d(TAG, "CALL: URL "+url);
      
      HttpLoggingInterceptor logging  = new HttpLoggingInterceptor();

      logging.setLevel(HttpLoggingInterceptor.Level.BODY);

      OkHttpClient client = new OkHttpClient().newBuilder()
            .addInterceptor(logging)
            .build();
      okhttp3.Request request = new okhttp3.Request.Builder()
            .url(url)
            .method("POST", body)
            .build();
      Log.d(BelvatorService.TAG, "CALL REQUEST: "+request);
       String jsonData = null;
      try (okhttp3.Response response = client.newCall(request).execute()) {
         jsonData = response.body().string();
         Log.d(BelvatorService.TAG, "GET RAW DATA RESPONSE: "+jsonData);
      } catch (IOException e) {
         Log.d(BelvatorService.TAG, "GET RAW DATA ERROR: "+e);
         e.printStackTrace();
      }
      
      return jsonData;
   }
   /**
    * Sends once with no interceptor and no session check. Like call(), it returns any status's
    * body, or null on an IOException.
    */
   private String getRawJSONFromUrl(String url, RequestBody body, HttpContext httpContext, boolean absoluteUrl) {
   
      Log.d(TAG, "getRawJSONFromUrl: "+"BODY : "+body);
      // an absolute URL is used as given, otherwise it is relative to BASE_URL
      if (!absoluteUrl) {
         url= BASE_URL + url;
      }
      Log.d(TAG, "getRawJSONFromUrl: "+"URL : "+url);
      OkHttpClient client = new OkHttpClient().newBuilder()
            .build();
      okhttp3.Request request = new okhttp3.Request.Builder()
            .url(url)
            .method("POST", body)
            .build();
      Log.d(BelvatorService.TAG, "Request: "+request);
         String jsonData = null;
      try (okhttp3.Response response = client.newCall(request).execute()) {
         jsonData = response.body().string();
         Log.d(BelvatorService.TAG, "GET RAW DATA RESPONSE: "+jsonData);
      } catch (IOException e) {
         Log.d(BelvatorService.TAG, "GET RAW DATA ERROR: "+e);
         e.printStackTrace();
      }

      return jsonData;
   }
   
   /**
    * Relative to BASE_URL.
    */
   private String getRawJSONFromUrl(String url,RequestBody body) {
      return getRawJSONFromUrl(url, body,null,false);
   }
   
   /**
    * Lets a caller pass an already absolute URL.
    */
   private String getRawJSONFromUrl(String url,RequestBody body, boolean absoluteUrl) {
      return getRawJSONFromUrl(url, body,null, absoluteUrl);
   }
   
   /**
    * The file goes as a multipart "file" part typed image/jpeg, through the session-checked route,
    * so an expired session is renewed and the upload repeated once.
    */
   public PictureResult upload(File file) {
      String urlLink = "/member/json/myprofile/uploadPicture" + withSession();
      RequestBody requestBody = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")))
            .build();
      String jsonResult = getJSONFromUrl(urlLink, requestBody);
      Log.d(TAG, "upload result:" + jsonResult);
      try {
         PictureResult result = mGson.fromJson(jsonResult, PictureResult.class);
         // a refused file comes back without a picture name
         return result != null && result.getPicName() != null ? result : null;
      } catch (JsonSyntaxException e) {
         e.printStackTrace();
         return null;
      }
   }

}
