// Stand-in for Firebase Auth (a sign-in service, not served by the registries): accounts of email and password
// kept in memory, answered with a real Task.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, String> accounts = new HashMap<>();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return Tasks.forException(new IllegalStateException("The email address is already in use: " + email));
        }
        accounts.put(email, password);
        return Tasks.forResult((AuthResult) new AuthResult() { });
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (password == null || !password.equals(accounts.get(email))) {
            return Tasks.forException(new IllegalStateException("No account of that email and password: " + email));
        }
        return Tasks.forResult((AuthResult) new AuthResult() { });
    }
}
