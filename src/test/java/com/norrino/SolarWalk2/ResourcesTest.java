/*
 * Checks under Robolectric that the app's package name is right, that its two push permissions are
 * signature-protected, that the notification drawable resolves, and that the backup rules XML is
 * the one the manifest names and has a full-backup-content root.
 */
package com.norrino.SolarWalk2;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.pm.PermissionInfo;
import android.content.res.XmlResourceParser;

import com.norrino.pushiconbundle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void manifestDeclaresPermissionsAndResourcesResolve() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.norrino.SolarWalk2", context.getPackageName());
        for (String permission : new String[] {Manifest.permission.C2D_MESSAGE, Manifest.permission.RECEIVE_ADM_MESSAGE}) {
            // Signature protection lets only apps signed with the same key hold these permissions;
            // getProtection returns the base level with flag bits masked off.
            assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
                    context.getPackageManager().getPermissionInfo(permission, 0).getProtection());
        }
        assertNotNull(context.getDrawable(R.drawable.pw_notification));

        int backupRules = com.norrino.SolarWalk2.resources.R.xml.backup_rules;
        // fullBackupContent holds the resource id the manifest points to, so this ties the
        // manifest attribute to this XML.
        assertEquals(backupRules, context.getApplicationInfo().fullBackupContent);
        XmlResourceParser parser = context.getResources().getXml(backupRules);
        parser.next(); // a binary XML parser reports START_DOCUMENT again first
        // nextTag then skips any whitespace and stops on the root element's start tag.
        parser.nextTag();
        assertEquals("full-backup-content", parser.getName());
    }
}
