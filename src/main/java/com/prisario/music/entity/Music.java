package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import player.PlayerController;

/**
 * One track of the library. The id is the track's MediaStore _ID; -1 marks a placeholder that is no real track.
 * Two tracks are equal when their ids are.
 */
public class Music implements Parcelable {

    private int id = -1;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private String genre;
    private String path;
    private int duration;
    private long size;
    private long dateAdded;
    private long dateModified;
    private int year;
    private int bitrate = -1;
    private int sampleRate = -1;
    private int lrcOffset;
    private String lyricPath;
    private int favorite;
    private int position;
    private int status;
    private long time;
    private int deleteFlag;
    private long deleteTime;

    public Music() {
    }

    /**
     * A placeholder for an empty list: id -1 and position -1.
     */
    public static Music createEmpty() {
        Music music = new Music();
        music.position = -1;
        music.title = "";
        music.artist = "";
        return music;
    }

    /**
     * The track the player holds, or null when it holds none.
     */
    public static Music getDefault() {
        Music music = PlayerController.getInstance().getCurrentMusic();
        return music.getId() == -1 ? null : music;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * The bit rate in bits per second, -1 while it has not been read from the file.
     */
    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * The sample rate in Hz, -1 while it has not been read from the file.
     */
    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * How far the lyric is moved against the track, in ms.
     */
    public int getLrcOffset() {
        return lrcOffset;
    }

    public void setLrcOffset(int lrcOffset) {
        this.lrcOffset = lrcOffset;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public boolean isFavorite() {
        return favorite == 1;
    }

    /**
     * 1 marks the track as a favourite, 0 as not.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    /**
     * -1 for a placeholder, else 0.
     */
    public int getPosition() {
        return position;
    }

    /**
     * 0 for a track in the library, 1 for a track restored from a hidden folder or the recycle bin.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * 0 for a track in the library, 1 once restored from the recycle bin, 2 once its file is deleted.
     */
    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    /**
     * When the track went to the recycle bin or its file was deleted, in ms since the epoch.
     */
    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    /**
     * Whether this is a real track rather than a placeholder.
     */
    public boolean isPlayable() {
        return id != -1;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Music && ((Music) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Music{" + id + ", " + title + ", " + path + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeString(genre);
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeInt(year);
        dest.writeInt(bitrate);
        dest.writeInt(sampleRate);
        dest.writeInt(lrcOffset);
        dest.writeString(lyricPath);
        dest.writeInt(favorite);
        dest.writeInt(position);
        dest.writeInt(status);
        dest.writeLong(time);
        dest.writeInt(deleteFlag);
        dest.writeLong(deleteTime);
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            Music music = new Music();
            music.id = in.readInt();
            music.title = in.readString();
            music.artist = in.readString();
            music.album = in.readString();
            music.albumId = in.readLong();
            music.genre = in.readString();
            music.path = in.readString();
            music.duration = in.readInt();
            music.size = in.readLong();
            music.dateAdded = in.readLong();
            music.dateModified = in.readLong();
            music.year = in.readInt();
            music.bitrate = in.readInt();
            music.sampleRate = in.readInt();
            music.lrcOffset = in.readInt();
            music.lyricPath = in.readString();
            music.favorite = in.readInt();
            music.position = in.readInt();
            music.status = in.readInt();
            music.time = in.readLong();
            music.deleteFlag = in.readInt();
            music.deleteTime = in.readLong();
            return music;
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
