/*
 * Routes clicks from several screens through one listener class. The constructor pairs a kind
 * number with a target object, and onClick switches on kind, casts target to the type that branch
 * expects and acts on it. The pairing is only checked at click time, so a target of the wrong type
 * for its kind throws ClassCastException when clicked. Kinds 2, 3 and 5 ignore the click when
 * their connection object is null and show a reconnecting toast while it is disconnected. Kind 0
 * overlays a progress view and starts ApkDownloadTask kind 0 on the activity's executor.
 */
package app.click;

import android.content.Intent;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.assistant.VersionActivity;
import com.quaverel.assistant.WlanListActivity;
import com.quaverel.radar.rd01.Rd01ParamSettingsActivity;
import com.quaverel.radar.rd03.Rd03DataActivity;
import com.quaverel.radar.rd03d.Rd03dDataActivity;
import com.quaverel.radar.rd03l.Rd03lDataActivity;
import com.quaverel.radar.upgrade.RadarOtaUpgradeActivity;
import com.quaverel.radar.upgrade.RadarOtaUpgradeProgressActivity;

import app.radar.ble.ActivityManager;
import app.radar.ble.ParamBottomSheet;
import app.radar.ble3.DataCallback;
import app.radar.settings.RadarDataListener;
import app.widget.AlertPanel;
import app.widget.InputFragment;
import radar.CommandSender;
import radar.EngineeringModeWriter;
import radar.StatusCallback;

/**
 * 按 kind 分派的点击事件
 */
public final class ActionClickListener2 implements View.OnClickListener {

    /**
     * Typed as Object because each kind needs a different class; the cast in onClick decides
     * which.
     */
    public final Object target;
    /**
     * Values 0 to 8 have their own branches; every other value, negative ones included, falls to
     * the AlertPanel branch.
     */
    public final int kind;

    public ActionClickListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                // 点击立即下载按钮
                VersionActivity activity = ((VersionActivity) target);
                // Inflated with no parent and left unattached, so the returned root can be added
                // by hand to the window's content frame, covering the screen.
                View view = LayoutInflater.from(activity).inflate(R.layout.apk_download, null, false);
                // The three views are stored on the activity before the task starts, so the
                // download and progress code can reach them through the activity.
                activity.tvProgress = view.findViewById(R.id.tv);
                activity.progress = view.findViewById(R.id.progress);
                activity.tvContent = view.findViewById(R.id.tvContent);
                ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).addView(view);
                // Runs on the executor because ApkDownloadTask kind 0 blocks on network and file
                // I/O.
                activity.executor.execute(new ApkDownloadTask(activity, 0));
                break;
            case 1:
                // 关闭对话框
                ((WlanListActivity) target).dialog.dismiss();
                break;
            case 2:
                // 传感器Ota升级
                Rd01ParamSettingsActivity rd01ParamsActivity = ((Rd01ParamSettingsActivity) target);
                if (null != rd01ParamsActivity.bleConnection) {
                    if (rd01ParamsActivity.bleConnection.isDisconnected()) {
                        // 重连中
                        Toast.makeText(rd01ParamsActivity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Registers this screen with ActivityManager before leaving it, pairing
                        // with the ActivityManager.closeAll() call in kind 7.
                        ActivityManager.register(rd01ParamsActivity);

                        Intent intent = new Intent(rd01ParamsActivity, RadarOtaUpgradeActivity.class);
                        // Passes the version text currently displayed in infoText, as a
                        // CharSequence.
                        intent.putExtra("version", rd01ParamsActivity.infoText.getText());
                        rd01ParamsActivity.startActivity(intent);
                    }
                }
                break;
            case 3:
                Rd03DataActivity rd03DataActivity = ((Rd03DataActivity) target);
                if (null != rd03DataActivity.device) {
                    if (rd03DataActivity.device.isDisconnected()) {
                        // 重连中
                        Toast.makeText(rd03DataActivity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        rd03DataActivity.dataModel.enableNotifyChecked(new RadarDataListener(rd03DataActivity, 1));
                    }
                }
                break;
            case 4:
                Rd03dDataActivity rd03dDataActivity = ((Rd03dDataActivity) target);
                CommandSender sender = rd03dDataActivity.commandSender;
                StatusCallback callback = new StatusCallback(rd03dDataActivity, 0);
                // 仅在已连接时发送
                if (sender.writeTarget.gatt != null) {
                    sender.openEngineeringMode(new EngineeringModeWriter(sender, callback, 0));
                }
                break;
            case 5:
                Rd03lDataActivity rd03lDataActivity = ((Rd03lDataActivity) target);
                if (null != rd03lDataActivity.connection) {
                    if (rd03lDataActivity.connection.isDisconnected()) {
                        // 重连中
                        Toast.makeText(rd03lDataActivity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        rd03lDataActivity.manager.requestData(new DataCallback(rd03lDataActivity, 2));
                    }
                }
                break;
            case 6:
                ((ParamBottomSheet) target).dismiss();
                break;
            case 7:
                RadarOtaUpgradeProgressActivity progressActivity = (RadarOtaUpgradeProgressActivity) target;
                // Calls closeAll for the screens registered through kind 2 before finishing this
                // progress screen itself.
                ActivityManager.closeAll();
                progressActivity.finish();
                break;
            case 8:
                InputFragment fragment = (InputFragment) target;
                // A null editText leaves the field and its state untouched. updateState runs after
                // the clear so it sees the empty text, and it still runs when getText returns
                // null.
                if (null != fragment.editText) {
                    Editable text = fragment.editText.getText();
                    if (null != text) {
                        text.clear();
                    }
                    fragment.updateState();
                }
                break;
            default:
                ((AlertPanel) target).handleClick();
                break;
        }
    }
}
