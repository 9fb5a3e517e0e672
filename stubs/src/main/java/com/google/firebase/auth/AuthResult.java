// Stand-in for Firebase Auth (a sign-in service, not served by the registries): the result of a sign-up or sign-in.
package com.google.firebase.auth;

public interface AuthResult {
}
