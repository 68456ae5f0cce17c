/*
 * Carries the target of an artwork request across an Android Parcel. The two factories each fill
 * one field and leave the other null. writeToParcel writes music and then musicSet, and CREATOR
 * reads them back in that same order, using each type's own class loader.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * Names whose artwork is to be managed: one song, or one set (an album, artist and so on).
 * Exactly one of getMusic() and getMusicSet() is non-null.
 */
public class ArtworkRequest implements Parcelable {

    private final Music music;
    private final MusicSet musicSet;

    /**
     * Private, so requests are built only through fromMusic, fromMusicSet or CREATOR. The
     * factories always pass null for one of the two fields.
     */
    private ArtworkRequest(Music music, MusicSet musicSet) {
        this.music = music;
        this.musicSet = musicSet;
    }

    public static ArtworkRequest fromMusic(Music music) {
        return new ArtworkRequest(music, null);
    }

    public static ArtworkRequest fromMusicSet(MusicSet musicSet) {
        return new ArtworkRequest(null, musicSet);
    }

    public Music getMusic() {
        return music;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The factory always leaves one field null, so one of these two writes carries a null
        // marker. The order of the writes must match the reads in createFromParcel.
        dest.writeParcelable(music, flags);
        dest.writeParcelable(musicSet, flags);
    }

    public static final Creator<ArtworkRequest> CREATOR = new Creator<ArtworkRequest>() {
        @Override
        public ArtworkRequest createFromParcel(Parcel in) {
            // Reads music first and musicSet second, mirroring writeToParcel. Swapping the reads
            // would place each value in the wrong field.
            return new ArtworkRequest(in.readParcelable(Music.class.getClassLoader()), in.readParcelable(MusicSet.class.getClassLoader()));
        }

        @Override
        public ArtworkRequest[] newArray(int size) {
            return new ArtworkRequest[size];
        }
    };
}
