/*
 * Checks that IdentityTransformation returns the very resource it was given and adds nothing to
 * the disk cache key.
 */
package app.transform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.security.MessageDigest;

import org.junit.Test;

public class IdentityTransformationTest {

    @Test
    public void handsBackTheSameResourceAndWritesNoKey() throws Exception {
        Resource<String> resource = new SimpleResource<>("image");
        IdentityTransformation<String> transformation = new IdentityTransformation<>();
        // A null context is accepted here.
        assertSame(resource, transformation.transform(null, resource, 10, 20));

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        transformation.updateDiskCacheKey(digest);
        // The digest equals the hash of no input, which shows that updateDiskCacheKey wrote no
        // bytes.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(), digest.digest());
    }
}
