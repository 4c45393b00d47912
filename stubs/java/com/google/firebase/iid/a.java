/* Stand-in for Firebase's InstanceIdResult (obfuscated a). */
package com.google.firebase.iid;

public interface a {

    /** The instance id token. */
    String a();
}
