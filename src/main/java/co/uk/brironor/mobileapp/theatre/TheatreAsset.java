/*
 * Plain data holder with no logic of its own; TheatreAssetManager builds its lists of downloaded
 * assets from these objects.
 */
package co.uk.brironor.mobileapp.theatre;

/**
 * A downloaded theatre asset, one row of the theatre asset table. file is the local path of the
 * downloaded file and size is in bytes.
 */
public class TheatreAsset {
    /**
     * Stays -1 until setId is called.
     */
    private long id = -1L;
    private String assetId;
    private String name;
    private String description;
    private String file;
    private int issued;
    /**
     * An int in bytes, so the largest size it can hold is 2,147,483,647 bytes.
     */
    private int size;
    /**
     * When set, TheatreAssetManager leaves the asset out of its downloaded list even though the
     * row itself remains.
     */
    private boolean userDeleted;

    public TheatreAsset() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getIssued() {
        return issued;
    }

    public void setIssued(int issued) {
        this.issued = issued;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isUserDeleted() {
        return userDeleted;
    }

    public void setUserDeleted(boolean userDeleted) {
        this.userDeleted = userDeleted;
    }
}
