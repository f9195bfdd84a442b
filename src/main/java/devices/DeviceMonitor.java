package devices;

/**
 * A listener holder: {@code dispatch()} runs its listener, if any, under the shared lock.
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
