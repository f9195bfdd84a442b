// Stand-in for androidx.appcompat.app.AppCompatActivity (library not served here): a FragmentActivity, nothing more is called.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
