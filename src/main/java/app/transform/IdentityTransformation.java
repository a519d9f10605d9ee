package app.transform;

import android.content.Context;

import h0.l_2;

import java.security.MessageDigest;

import k0.w_2;

public final class IdentityTransformation<T> implements l_2<T> {
    /**
     * Holds no state, so one shared instance serves all callers.
     */
    public static final IdentityTransformation INSTANCE = new IdentityTransformation();

    /**
     * Writes nothing into the digest.
     */
    @Override
    public final void a(MessageDigest messageDigest) {

    }

    /**
     * Hands back the same resource; width and height are ignored.
     */
    @Override
    public final w_2<T> b(Context context, w_2<T> resource, int outWidth, int outHeight) {
        return resource;
    }
}
