package log;

/**
 * What LoginManager.LogReadTask reads the login log for; LogDetailsDialog shows it.
 */
public interface LogCallback {
}
