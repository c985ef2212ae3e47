package com.belvator.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.SignupAccount;
import com.belvator.mobile.service.Token;
import com.belvator.mobile.service.UpdateResponse;
import com.belvator.mobile.task.runner.RunnerManager;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.MainActivity;
import com.belvator.server.BelvatorServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the tests that run the app against the backend stand-in (stubs/server). The server starts
 * once per JVM, before any app class reads its URL; each test starts logged out, with background
 * tasks held until {@link #runTasks()} runs them.
 */
@RunWith(BackendTestCase.Runner.class)
public abstract class BackendTestCase {
    public static final String PASSWORD = "secret12";
    private static int sMembers;

    static {
        BelvatorServer.start();
    }

    /** Leaves the stand-in's classes to the parent class loader: every sandbox shares one server. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("com.belvator.server").build();
        }
    }

    private final PausedExecutorService mTasks = new PausedExecutorService();

    @Before
    public void resetApp() {
        BelvatorService.INSTANCE.clear();
        RunnerManager.INSTANCE.removeAllRunners();
        ShadowPausedAsyncTask.overrideExecutor(mTasks);
    }

    /** Runs the queued background tasks and the main looper until neither has work left. */
    protected void runTasks() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (mTasks.runAll() > 0);
    }

    /**
     * Signs a new member up through the app's two sign-up calls (a man looking for women unless
     * told otherwise) and returns its email; the password is {@link #PASSWORD}.
     */
    protected static String signUp(String nickname, String gender, String targetGender) {
        String email = nickname.toLowerCase() + (++sMembers) + "." + System.nanoTime() + "@test.example";
        UpdateResponse account = BelvatorService.INSTANCE.createAccount(email, PASSWORD);
        SignupAccount signup = new SignupAccount();
        signup.setEmail(email);
        signup.setPassword(PASSWORD);
        signup.setSession(account.getSession());
        signup.setNickname(nickname);
        signup.setOpeningLine("Hello from " + nickname);
        signup.setPostalCode("10001");
        signup.setGender(gender);
        signup.setTargetGender(targetGender);
        signup.setYear(1990);
        signup.setMonth(5);
        signup.setDay(17);
        signup.setCasualDates(1);
        BelvatorService.INSTANCE.createProfile(signup);
        return email;
    }

    protected static String signUp(String nickname) {
        return signUp(nickname, "M", "F");
    }

    /** Logs in as the login screen leaves the app: session, and the login kept in preferences. */
    protected static void logIn(String email) {
        Token token = BelvatorService.INSTANCE.login(email, PASSWORD);
        assertTrue("login of " + email, token != null && token.isValid());
        BelvatorService.INSTANCE.saveLogin(email, PASSWORD);
        new BelvatorPreference(RuntimeEnvironment.getApplication()).saveLogin(email, PASSWORD);
    }

    /** Logs in as the member and returns its user id, leaving no profile cached. */
    protected static int userId(String email) {
        logIn(email);
        BelvatorService.INSTANCE.clearMyProfile();
        int userId = BelvatorService.INSTANCE.getMyProfile().getUserId();
        BelvatorService.INSTANCE.clearMyProfile();
        return userId;
    }

    /** Runs the step with the server unreachable, as on a network failure. */
    protected static void offline(Runnable step) {
        String server = BelvatorService.BASE_URL;
        BelvatorService.BASE_URL = "http://localhost:1";
        try {
            step.run();
        } finally {
            BelvatorService.BASE_URL = server;
        }
    }

    protected MainActivity openMain(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        runTasks();
        return activity;
    }

    protected MainActivity openMain() {
        return openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Closes the help shown, if any, and picks the drawer entry as a tap on its row does. */
    protected void pick(MainActivity activity, int menuId) {
        Fragment help = activity.getSupportFragmentManager().findFragmentByTag(Constants.HELP_DIALOG);
        if (help != null) {
            ((DialogFragment) help).dismiss();
        }
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(menuId, null, drawer), menuId, menuId);
        runTasks();
    }

    /** The page of the entry shown, by the tag MessagesConversation also looks its pages up by. */
    protected static Fragment page(MainActivity activity, int menuId, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + activity.getViewPager().getId() + ":" + (menuId * MainActivity.MAX_MENU_ITEM + position));
    }
}
