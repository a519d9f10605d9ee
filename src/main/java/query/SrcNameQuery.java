package query;

/**
 * A lookup by source name that can be reused: filter sets the name, findFirst runs the lookup.
 */
public class SrcNameQuery<T> {
    /**
     * Finds the first stored row for a source name, or null.
     */
    public interface Finder<T> {
        T find(String srcName);
    }

    private final Finder<T> finder;
    public String srcName;

    public SrcNameQuery(Finder<T> finder, String srcName) {
        this.finder = finder;
        this.srcName = srcName;
    }

    public SrcNameQuery<T> filter(String srcName) {
        this.srcName = srcName;
        return this;
    }

    // Null when no row has the name, or no name is set.
    public T findFirst() {
        return srcName == null ? null : finder.find(srcName);
    }
}
