/*
 * Holds a fixed array of three runtime permission names, which the consent screen passes as one
 * request with code 1.
 */
package app.sdk;

import android.Manifest;

/**
 * The permissions asked for once the privacy policy is agreed to: phone state and reading and
 * writing storage, as the consent text tells the user.
 */
public final class PermissionList {
    /**
     * StartActivityTest compares the request against this same array instance.
     */
    public static final String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
