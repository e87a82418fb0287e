/*
 * Immutable pair of a name and a long timestamp.
 */
package app.ui;

public class LabeledTime {

    public final String name;
    public final long timestamp;

    public LabeledTime( String name, long timestamp ){
        this.name = name;
        this.timestamp = timestamp;
    }
}
