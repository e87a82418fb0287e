/*
 * Wraps a MediaEntity as a RadioStation, seeding it with the entity's link and title and keeping
 * the entity in source2; the one-argument form fixes type at 10.
 */
package app.ui;

public class ContentBinderAdapter extends RadioStation {
    public MediaEntity source2;

    public ContentBinderAdapter(MediaEntity mediaEntity) {
        seedId = mediaEntity.getLink();
        type = 10;
        title = mediaEntity.getTitle();
        source2 = mediaEntity;
    }

    public ContentBinderAdapter(MediaEntity entity, int entityType) {
        seedId = entity.getLink();
        type = entityType;
        title = entity.getTitle();
        source2 = entity;
    }
}
