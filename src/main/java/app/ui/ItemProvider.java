/*
 * Something that can be cleared and can hand back its current MediaEntity.
 */
package app.ui;

public interface ItemProvider {
	void clear();
	MediaEntity getItem();
}
