// Stand-in for the Cast framework's ExpandedControllerActivity (play-services-cast-framework needs
// Google Play services, absent here): a plain activity with no remote controls, which the app's
// ExpandableControlViewCast extends.
package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ExpandedControllerActivity extends AppCompatActivity {
}
