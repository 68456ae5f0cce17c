package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A list of tracks: a built-in set, a category (album, artist, folder, genre) or a playlist. The id gives the
 * kind: -1 all songs, -2 recently played, -3 recently added, -4 artist, -5 album, -6 folder, -8 genre,
 * -9 the play queue, -11 most played, -14 hidden folders, -15 recycle bin, -16 directory, 1 favourites, and a
 * user playlist's own id above 1. Sets are equal when their ids are, and for an artist, album or genre also
 * their names, for a folder their paths.
 */
public class MusicSet implements Parcelable {

    private int id;
    private int type;
    private String name;
    private String path;
    private String description;
    private long albumId;
    private String albumNetPath;
    private int musicCount;
    private int albumCount;
    private int sortIndex;
    private String tag;

    public MusicSet() {
    }

    public MusicSet(int id) {
        this.id = id;
        this.type = id;
    }

    /**
     * A set with its name, which is also its path until a folder's path is set.
     */
    public MusicSet(int id, String name, int musicCount) {
        this(id);
        this.name = name;
        this.path = name;
        this.musicCount = musicCount;
    }

    /**
     * The set of all songs, with no name.
     */
    public static MusicSet createDefault() {
        return new MusicSet(-1);
    }

    /**
     * Takes every field of the other set.
     */
    public void copyFrom(MusicSet other) {
        id = other.id;
        type = other.type;
        name = other.name;
        path = other.path;
        description = other.description;
        albumId = other.albumId;
        albumNetPath = other.albumNetPath;
        musicCount = other.musicCount;
        albumCount = other.albumCount;
        sortIndex = other.sortIndex;
        tag = other.tag;
    }

    public int getId() {
        return id;
    }

    /**
     * The kind of the set, the id of a built-in set or category.
     */
    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The folder of a folder set or hidden-folder record.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    /**
     * The place of a playlist on the playlist screen, from 1.
     */
    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * A mark for the screen that shows the set, such as "disabled"; it is not stored.
     */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MusicSet)) {
            return false;
        }
        MusicSet other = (MusicSet) o;
        if (other.id != id) {
            return false;
        }
        if (id == -4 || id == -5 || id == -8) {
            return Objects.equals(name, other.name);
        }
        return id != -6 || Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return id == -4 || id == -5 || id == -8 ? Objects.hash(id, name) : id == -6 ? Objects.hash(id, path) : id;
    }

    @Override
    public String toString() {
        return "MusicSet{" + id + ", " + name + ", " + path + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(description);
        dest.writeLong(albumId);
        dest.writeString(albumNetPath);
        dest.writeInt(musicCount);
        dest.writeInt(albumCount);
        dest.writeInt(sortIndex);
        dest.writeString(tag);
    }

    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            MusicSet set = new MusicSet(in.readInt());
            set.type = in.readInt();
            set.name = in.readString();
            set.path = in.readString();
            set.description = in.readString();
            set.albumId = in.readLong();
            set.albumNetPath = in.readString();
            set.musicCount = in.readInt();
            set.albumCount = in.readInt();
            set.sortIndex = in.readInt();
            set.tag = in.readString();
            return set;
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };
}
