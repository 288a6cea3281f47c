package app.callback;

/**
 * Work that BooleanTask runs off the main thread; it must not return null.
 */
public interface TaskWorker {

    public Boolean doWork();

}
