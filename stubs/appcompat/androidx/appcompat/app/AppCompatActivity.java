// Stand-in for androidx.appcompat's AppCompatActivity (served only as an AAR that needs
// its resources merged): a plain Activity, so that MainActivity runs.
package androidx.appcompat.app;

public class AppCompatActivity extends android.app.Activity {
}
