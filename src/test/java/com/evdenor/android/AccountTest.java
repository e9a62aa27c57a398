/*
 * Robolectric tests of the account flows against the DraftStandInServer that each test starts and
 * stops. Helpers type credentials into a LoginActivity or CreateAccountActivity, call logIn, and
 * run the service intent it starts through Host. The tests then read the outcome from default
 * shared preferences, toasts, finishing state and the next started service or activity. A
 * successful log-in also starts a leagues sync, which logInDemo runs so that later checks see the
 * account's leagues.
 */
package com.evdenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evdenor.android.util.LogInService;
import com.evdenor.android.util.SportCache;
import com.evdenor.android.util.SyncJsonFilesService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.DraftStandInServer;

/** Logging in, creating an account, a refused log-in, and logging out from the home page and the menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private DraftStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    /** Types into the screen's fields and taps its button; runs the log-in service it starts. */
    private static void submit(LoginActivity screen, String username, String password) {
        ((EditText) screen.findViewById(R.id.editTextUsername)).setText(username);
        ((EditText) screen.findViewById(R.id.editTextPassword)).setText(password);
        // logIn is called directly with a null view. Robolectric only records started services, so
        // the log-in intent is taken from Host and run here to complete the request.
        screen.logIn(null);
        Host.run(Host.nextService());
    }

    /** Logs in as demo through the login screen and runs the leagues sync it starts. */
    static void logInDemo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, "demo", "demo123");
        // Also runs the leagues sync started by the log-in, which loads the two mlb leagues that
        // later tests expect.
        Host.runStartedServices();
    }

    @Test
    public void logInStoresAccountAndSyncsLeagues() {
        Host.loadPlayers();
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity home = controller.get();
        Button button = (Button) home.findViewById(R.id.login_button);
        assertEquals("Log in", button.getText().toString());
        button.performClick();
        // The home page's button starts the login screen for a result. That intent is used both to
        // build the LoginActivity and later to deliver the result back to the home page.
        Intent started = shadowOf(home).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        submit(login, "demo", "demo123");

        assertEquals("demo@example.com", prefs().getString(LogInService.EMAIL, ""));
        assertEquals("demo", prefs().getString(LogInService.USERNAME, ""));
        // The key comes from the server, so only its presence is checked.
        assertFalse(prefs().getString(LogInService.API_KEY, "").isEmpty());
        Intent sync = Host.nextService();
        // After the log-in, the next pending service is the leagues sync, recognised by its TYPE
        // extra.
        assertEquals(SyncJsonFilesService.LEAGUES, sync.getIntExtra(SyncJsonFilesService.TYPE, 0));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // back on the home page, which now offers to log out
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, null);
        Host.idle();
        assertEquals("Log out", ((Button) controller.get().findViewById(R.id.login_button)).getText().toString());
    }

    @Test
    public void createAccountStoresNewAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // showCreateAccount is called with a null view. Its started intent builds the
        // CreateAccountActivity, whose startService adds the CREATE and EMAIL extras to the
        // request.
        login.showCreateAccount(null);
        Intent started = shadowOf(login).getNextStartedActivity();
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class, started).setup().get();
        ((EditText) create.findViewById(R.id.editTextEmail)).setText("ann@example.com");
        // The e-mail field is filled before submit because CreateAccountActivity.startService
        // reads it when logIn starts the service.
        submit(create, "ann", "secret1");

        assertEquals("ann@example.com", prefs().getString(LogInService.EMAIL, ""));
        assertEquals("ann", prefs().getString(LogInService.USERNAME, ""));
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertTrue(create.isFinishing());
        // Once the create screen reports RESULT_OK, the login screen moves on to the home page.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedRequestsShowServerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a wrong password, the server's message appears as a toast, the screen stays open,
        // nothing is stored and no sync service is started.
        submit(login, "demo", "wrong");
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString(LogInService.EMAIL, ""));
        assertNull(Host.nextService());

        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.editTextEmail)).setText("other@example.com");
        // Registering a username that already exists is refused with the server's own message.
        submit(create, "demo", "secret1");
        assertEquals("That username is already taken.", ShadowToast.getTextOfLatestToast());

        // With the server stopped the request fails, the toast shows the exception text, and the
        // account stays unset.
        server.stop();
        submit(login, "demo", "demo123");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Exception"));
        assertEquals("", prefs().getString(LogInService.EMAIL, ""));
    }

    @Test
    public void logOutFromHomePageClearsAccountAndLeagues() {
        logInDemo();
        // After logInDemo, the mlb cache holds the demo account's two synced leagues.
        SportCache cache = SportCache.getCache("mlb");
        assertEquals(2, cache.getLeagues(Host.app()).size());
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Button button = (Button) home.findViewById(R.id.login_button);
        assertEquals("Log out", button.getText().toString());
        button.performClick();

        assertEquals("", prefs().getString(LogInService.USERNAME, ""));
        assertEquals("", prefs().getString(LogInService.EMAIL, ""));
        assertEquals("", prefs().getString(LogInService.API_KEY, ""));
        // Logging out empties the leagues file to zero bytes, not just the in-memory cache.
        assertEquals(0, new File(Host.app().getFilesDir(), "mlb_leagues.json").length());
        assertTrue(cache.getLeagues(Host.app()).isEmpty());
        // The home page starts a new instance of itself and finishes, so the new instance shows
        // the logged-out state.
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuShowsLogInOrLogOutByState() {
        logInDemo();
        ActivityController<ConfigureMockDraftActivity> controller =
                Robolectric.buildActivity(ConfigureMockDraftActivity.class).setup();
        ConfigureMockDraftActivity screen = controller.get();
        // The options menu is built with a MenuBuilder and the activity's own create and prepare
        // callbacks. The prepare callback decides which of the two items is visible.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_login).isVisible());
        assertTrue(menu.findItem(R.id.action_logout).isVisible());
        menu.performIdentifierAction(R.id.action_logout, 0);
        assertEquals("", prefs().getString(LogInService.USERNAME, ""));
        assertTrue(SportCache.getCache("mlb").getLeagues(Host.app()).isEmpty());

        // Prepare runs again because item visibility is only recomputed there.
        screen.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_login).isVisible());
        assertFalse(menu.findItem(R.id.action_logout).isVisible());
        menu.performIdentifierAction(R.id.action_login, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        // Logging in there (and its leagues sync) rebuilds this screen, whose menu and leagues
        // then show the account.
        submit(Robolectric.buildActivity(LoginActivity.class, started).setup().get(), "demo", "demo123");
        Host.runStartedServices();
        // Delivering RESULT_OK after the sync rebuilds this screen rather than starting another
        // activity. The controller's current instance is therefore read again.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
        Host.idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen = controller.get();
        menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_logout).isVisible());
        // The two league views match the demo account's two mlb leagues.
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.leaguesLayout)).getChildCount());
    }
}
