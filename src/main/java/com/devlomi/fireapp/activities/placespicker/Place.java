/*
 * Immutable value for one picked place: name, address, optional icon URL and coordinates. It can
 * travel in a Parcel, with its own creator rebuilding it field by field. equals, hashCode and
 * toString cover all four fields, so two places with the same data compare equal.
 */
package com.devlomi.fireapp.activities.placespicker;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import kotlin.jvm.internal.Intrinsics;

public final class Place implements Parcelable {
    public static final Creator CREATOR = new PlaceCreator();

    static {
        new Companion();
    }

    private final String address;

    private final String iconUrl;
    private final LatLng latLng;
    private final String name;

    public static final class Companion {
        private Companion() {
        }
    }

    public static final class PlaceCreator implements Creator {
        @Override
        public Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Reads in exactly the order writeToParcel writes: name, address, icon URL, then the
            // LatLng's own parcel form. Changing one order without the other mixes up the fields.
            return new Place(in.readString(), in.readString(), in.readString(), LatLng.CREATOR.createFromParcel(in));
        }

        @Override
        public Object[] newArray(int size) {
            return new Place[size];
        }
    }

    public final String getAddress() {
        return this.address;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final LatLng getLatLng() {
        return this.latLng;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Name, address and coordinates must be non-null, but iconUrl is not checked and may be null.
     */
    public Place(String name, String address, String iconUrl, LatLng latLng) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(address, "address");
        Intrinsics.checkParameterIsNotNull(latLng, "latLng");
        this.name = name;
        this.address = address;

        this.iconUrl = iconUrl;
        this.latLng = latLng;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is equal at once. Otherwise only another Place whose four fields all
        // match, each compared null-safely, is equal.
        if (this != obj) {
            if (obj instanceof Place) {
                Place place = (Place) obj;
                if (Intrinsics.areEqual(this.name, place.name) && Intrinsics.areEqual(this.address, place.address) && Intrinsics.areEqual(this.iconUrl, place.iconUrl) && Intrinsics.areEqual(this.latLng, place.latLng)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        int i = 0;
        String str = this.name;
        // Folds the fields with factor 31, a null counting as 0. With name hash 1, address hash 2,
        // a null icon and latLng hash 3, the result is ((1*31+2)*31+0)*31+3 = 31716.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.address;
        int hashCode2 = ((hashCode + (str2 != null ? str2.hashCode() : 0)) * 31) ;

        String str3 = this.iconUrl;
        hashCode2 = (hashCode2 + (str3 != null ? str3.hashCode() : 0)) * 31;
        LatLng latLng = this.latLng;
        if (latLng != null) {
            i = latLng.hashCode();
        }
        return hashCode2 + i;
    }

    @Override
    public String toString() {
        return "Place(name=" + this.name + ", address=" + this.address + ", iconUrl=" + this.iconUrl + ", latLng=" + this.latLng + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.name);
        parcel.writeString(this.address);
        parcel.writeString(this.iconUrl);
        // Written last so createFromParcel can hand the remaining parcel data to LatLng.CREATOR.
        this.latLng.writeToParcel(parcel, 0);
    }
}
