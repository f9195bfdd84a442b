package devices;

/**
 * Only what {@code RadarTaskRunnable} case 2 names: a listener holder whose {@code dispatch()} it
 * runs. Nothing in the tree creates a holder or registers a listener, so dispatch has nothing to
 * deliver.
 */
public final class DeviceMonitor {

    private DeviceMonitor() {
    }

    public static final class Listeners {
        public static final Object lock = new Object();

        private Listeners() {
        }

        public static final class DeviceListenerHolder {
            public Runnable listener;

            public void dispatch() {
                synchronized (lock) {
                    if (listener != null) {
                        listener.run();
                    }
                }
            }
        }
    }
}
