/*
 * Closes the session's pending command by sending stopCommand. ResponseHandler runs it on the
 * executor when a reply arrives with no callback to report to. Both modes do the same thing.
 */
package app.radar.ble2;

public final class SessionReleaseTask implements Runnable
{
    public final int mode;
    public final RadarBleSession session;

    public SessionReleaseTask(RadarBleSession session, int mode)
    {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
                session.stopCommand();
                return;
            default:
                session.stopCommand();
                return;
        }
    }
}
