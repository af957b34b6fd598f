// Stand-in for androidx.appcompat's AppCompatActivity: the code uses only what android.app.Activity has.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
