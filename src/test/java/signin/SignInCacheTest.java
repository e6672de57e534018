/*
 * Tests that SignInCache returns a saved account only when the default-account key names an entry
 * whose text parses as a JSON object, and returns null otherwise.
 */
package signin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both tests write straight into this preferences file, so the cache sees whatever the test
     * puts here.
     */
    private final SharedPreferences prefs =
            context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);

    @Test
    public void savedAccountIsFound() {
        // The broken entry under id 7 is never the default, so it must not stop id 42 from being
        // found.
        prefs.edit()
                .putString("defaultGoogleSignInAccount", "42")
                .putString("googleSignInAccount:42", "{\"id\":\"42\",\"email\":\"runner@example.com\"}")
                .putString("googleSignInAccount:7", "not json")
                .commit();
        assertNotNull(SignInCache.getInstance(context).getSavedAccount());
    }

    @Test
    public void noAccountWhenTheIdOrItsEntryIsMissingOrBroken() {
        SignInCache cache = new SignInCache(context);
        // An entry with no default-account key yields no account.
        prefs.edit().putString("googleSignInAccount:42", "{\"id\":\"42\"}").commit();
        assertNull(cache.getSavedAccount());
        prefs.edit().putString("defaultGoogleSignInAccount", "").commit();
        assertNull(cache.getSavedAccount());
        prefs.edit().putString("defaultGoogleSignInAccount", "7").commit();
        assertNull(cache.getSavedAccount());
        // Truncated JSON must give null rather than an exception.
        prefs.edit().putString("googleSignInAccount:7", "{\"id\":").commit();
        assertNull(cache.getSavedAccount());
    }
}
