/*
 * Checks that an AdConfig holding a Bundle survives a Java serialization round trip with its sound
 * type intact.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    @Test
    public void aConfigWithABundleSerializes() throws Exception {
        AdConfig config = new AdConfig();
        config.setSoundType(AdConfig.SOUNDTYPE_CLOSED);
        Bundle bundle = new Bundle();
        bundle.putString("user", "u1");
        config.setBundle(bundle);

        // writeObject throws NotSerializableException if a non-transient field can't be
        // serialized, so the test fails at this step in that case, before any value is compared.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(config);
        AdConfig copy = (AdConfig) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(AdConfig.SOUNDTYPE_CLOSED, copy.getSoundType());
    }
}
