/*
 * Lazily created, process-wide cache that reads saved sign-in data from a private
 * SharedPreferences file. getInstance builds the single instance under a static lock from the
 * application context. getSavedAccount first reads the default account id, then the entry stored
 * under a key derived from it, and each read is taken under the instance lock.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class SignInCache {
    private static final Lock sLk = new ReentrantLock();
    @GuardedBy("sLk")
    private static SignInCache instance;
    private final Lock mLk = new ReentrantLock();
    @GuardedBy("mLk")
    private final SharedPreferences prefs;

    SignInCache(Context context) {
        this.prefs = context.getSharedPreferences(
                "com.google.android.gms.signin", 0);
    }

    @RecentlyNonNull
    public static SignInCache getInstance(@RecentlyNonNull Context context) {
        Preconditions.checkNotNull(context);
        sLk.lock();
        try {
            if (instance == null) {
                // The application context keeps the singleton from holding on to the caller's
                // context; later calls ignore their argument.
                instance = new SignInCache(context.getApplicationContext());
            }
            return instance;
        } finally {
            sLk.unlock();
        }
    }

    /**
     * Example: makeKey("googleSignInAccount", "42") returns "googleSignInAccount:42"; a null
     * userId is written as "null".
     */
    private static final String makeKey(String key, String userId) {
        StringBuilder stringBuilder = new StringBuilder(
                (key.length() + 1) + String.valueOf(userId).length());
        stringBuilder.append(key).append(":").append(userId);
        return stringBuilder.toString();
    }

    @RecentlyNullable
    public GoogleSignInAccount getSavedAccount() {
        String defaultId = getString("defaultGoogleSignInAccount");
        // A missing or empty default id means no saved account; a stored value that
        // GoogleSignInAccount.m rejects with a JSONException also gives null.
        if (TextUtils.isEmpty(defaultId)) return null;
        String string = getString(makeKey("googleSignInAccount", defaultId));
        if (string != null) try {
            return GoogleSignInAccount.m(string);
        } catch (JSONException e) { /* do nothing */ }
        return null;
    }

    @RecentlyNullable protected final String getString(@RecentlyNonNull String key) {
        this.mLk.lock();
        try {
            return this.prefs.getString(key, null);
        } finally {
            this.mLk.unlock();
        }
    }
}
