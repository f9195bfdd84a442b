// Stand-in for androidx.appcompat.app.AppCompatActivity (served only as an Android archive, which this build does not link): a FragmentActivity, nothing more is called.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
