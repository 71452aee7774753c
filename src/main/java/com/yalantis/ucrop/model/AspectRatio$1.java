/*
 * One Parcelable.Creator class serves twenty-six parcelable types, picking the type from an
 * integer id given at construction: id 0 builds AspectRatio, ids 1 to 12 build the measurement and
 * sign-in types, 13 the checkbox saved state, 14 the scanner config, and 15 upward the
 * scanned-content types. Ids 1 to 12 read a tagged format. validateObjectHeader returns an end
 * position, each field starts with a header int whose low 16 bits pick the field, unknown fields
 * are skipped, and ensureAtEnd is called once the loop reaches the end. The other ids read bare
 * values in a fixed order that must match how each type writes itself. The two static zza methods
 * write the tagged format for zzpl and zzbh, and their field numbers line up with what cases 7 and
 * 2 read back.
 */
package com.yalantis.ucrop.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.measurement.internal.zzbf;
import com.google.android.gms.measurement.internal.zzbh;
import com.google.android.gms.measurement.internal.zzoh;
import com.google.android.gms.measurement.internal.zzom;
import com.google.android.gms.measurement.internal.zzoo;
import com.google.android.gms.measurement.internal.zzoq;
import com.google.android.gms.measurement.internal.zzpl;
import com.google.android.gms.measurement.internal.zzr;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zai;
import com.google.android.gms.signin.internal.zak;
import com.google.android.material.checkbox.MaterialCheckBox;

import io.github.g00fy2.quickie.config.ParcelableScannerConfig;
import io.github.g00fy2.quickie.content.AddressParcelable;
import io.github.g00fy2.quickie.content.CalendarDateTimeParcelable;
import io.github.g00fy2.quickie.content.CalendarEventParcelable;
import io.github.g00fy2.quickie.content.ContactInfoParcelable;
import io.github.g00fy2.quickie.content.EmailParcelable;
import io.github.g00fy2.quickie.content.GeoPointParcelable;
import io.github.g00fy2.quickie.content.PersonNameParcelable;
import io.github.g00fy2.quickie.content.PhoneParcelable;
import io.github.g00fy2.quickie.content.SmsParcelable;
import io.github.g00fy2.quickie.content.UrlBookmarkParcelable;
import io.github.g00fy2.quickie.content.WifiParcelable;

import java.util.ArrayList;

import me.quanebex.hugeicons.stroke.CursorPointer01Kt;
import me.quanebex.hugeicons.stroke.Database02Kt;

/**
 * A single creator class backs many types. Each instance is bound to one type by its id, so the
 * same class can act as the CREATOR of any type listed in the switches below.
 */
public final class AspectRatio$1 implements Parcelable.Creator {
    /**
     * Final, so an instance produces the same type for its whole life. newArray and
     * createFromParcel both switch on it and must agree on the mapping.
     */
    public final /* synthetic */ int $r8$classId;

    /**
     * Any id outside 0 to 24 falls to the default branch in both switches, which builds
     * WifiParcelable.
     */
    public AspectRatio$1(int i) {
        this.$r8$classId = i;
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        // The case order mirrors createFromParcel. For example, id 3 with i = 5 returns an empty
        // zzoh[5] here, and createFromParcel with id 3 builds a zzoh. A new type needs a matching
        // case in both switches.
        switch (this.$r8$classId) {
            case 0:
                return new AspectRatio[i];
            case 1:
                return new zzbf[i];
            case 2:
                return new zzbh[i];
            case 3:
                return new zzoh[i];
            case 4:
                return new zzom[i];
            case 5:
                return new zzoo[i];
            case 6:
                return new zzoq[i];
            case 7:
                return new zzpl[i];
            case 8:
                return new zzr[i];
            case 9:
                return new zaa[i];
            case 10:
                return new zag[i];
            case 11:
                return new zai[i];
            case 12:
                return new zak[i];
            case 13:
                return new MaterialCheckBox.SavedState[i];
            case 14:
                return new ParcelableScannerConfig[i];
            case 15:
                return new AddressParcelable[i];
            case 16:
                return new CalendarDateTimeParcelable[i];
            case 17:
                return new CalendarEventParcelable[i];
            case 18:
                return new ContactInfoParcelable[i];
            case 19:
                return new EmailParcelable[i];
            case 20:
                return new GeoPointParcelable[i];
            case 21:
                return new PersonNameParcelable[i];
            case 22:
                return new PhoneParcelable[i];
            case 23:
                return new SmsParcelable[i];
            case 24:
                return new UrlBookmarkParcelable[i];
            default:
                return new WifiParcelable[i];
        }
    }

    /**
     * Writes a zzpl in the tagged format that case 7 of createFromParcel reads. Each fixed-size
     * value is preceded by a Database02Kt.zza call that carries its field number and byte count: 4
     * for an int, 8 for a long or double.
     */
    public static void zza(zzpl item, Parcel parcel) {
        // The returned value must be handed to Database02Kt.zzc at the end. That closing call is
        // what completes the object, so every write between them belongs to this one zzpl.
        int zzb = Database02Kt.zzb(parcel, 20293);
        // Field 1 is declared with 4 bytes because writeInt follows. If the count and the write
        // did not match, the reader's field sizes would be wrong.
        Database02Kt.zza(parcel, 1, 4);
        parcel.writeInt(item.zza);
        Database02Kt.writeString(parcel, 2, item.zzb);
        long j = item.zzc;
        Database02Kt.zza(parcel, 3, 8);
        parcel.writeLong(j);
        Long l = item.zzd;
        // A null Long is written as no field at all. The reader then keeps its null default for
        // field 4, so null survives the round trip without any marker value.
        if (l != null) {
            Database02Kt.zza(parcel, 4, 8);
            parcel.writeLong(l.longValue());
        }
        // Field numbers skip from 4 to 6. The reader treats field 5 as an optional Float, and
        // because it is never written here, it stays null after reading.
        Database02Kt.writeString(parcel, 6, item.zze);
        Database02Kt.writeString(parcel, 7, item.zzf);
        Double d = item.zzg;
        // Same pattern as field 4: a null Double is simply left out, and the reader's field 8
        // stays null.
        if (d != null) {
            Database02Kt.zza(parcel, 8, 8);
            parcel.writeDouble(d.doubleValue());
        }
        Database02Kt.zzc(parcel, zzb);
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.$r8$classId) {
            case 0:
                return new AspectRatio(parcel);
            case 1:
                Bundle bundle = null;
                // The returned end position bounds the field loop. Reading stops there even if the
                // parcel holds more data after this object.
                int end = CursorPointer01Kt.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    // The cast to char keeps only the low 16 bits of the header, and those select
                    // the field. The full header int is still passed to the helper, which reads or
                    // skips the field's value.
                    if (((char) readInt) != 2) {
                        CursorPointer01Kt.skipUnknownField(parcel, readInt);
                    } else {
                        bundle = CursorPointer01Kt.createBundle(parcel, readInt);
                    }
                }
                // Called after the loop so a field that ran past the object's end is caught here
                // rather than left to corrupt the next read.
                CursorPointer01Kt.ensureAtEnd(parcel, end);
                return new zzbf(bundle);
            case 2:
                int end2 = CursorPointer01Kt.validateObjectHeader(parcel);
                long j = 0;
                long j2 = 0;
                String str = null;
                String str2 = null;
                zzbf nestedBundle = null;
                // Fields may arrive in any order. If a field number repeats, the later value
                // overwrites the earlier one. Fields that never appear keep the defaults set
                // above: 0 for longs, null for strings and the nested zzbf.
                while (parcel.dataPosition() < end2) {
                    int readInt2 = parcel.readInt();
                    char c = (char) readInt2;
                    if (c != 2) {
                        if (c != 3) {
                            if (c != 4) {
                                if (c != 5) {
                                    if (c != 6) {
                                        CursorPointer01Kt.skipUnknownField(parcel, readInt2);
                                    } else {
                                        j2 = CursorPointer01Kt.readLong(parcel, readInt2);
                                    }
                                } else {
                                    j = CursorPointer01Kt.readLong(parcel, readInt2);
                                }
                            } else {
                                str2 = CursorPointer01Kt.createString(parcel, readInt2);
                            }
                        } else {
                            // Field 3 holds a nested zzbf, read by zzbf's own creator from the
                            // current position.
                            nestedBundle = (zzbf) CursorPointer01Kt.createParcelable(parcel, readInt2, zzbf.CREATOR);
                        }
                    } else {
                        str = CursorPointer01Kt.createString(parcel, readInt2);
                    }
                }
                CursorPointer01Kt.ensureAtEnd(parcel, end2);
                // Arguments follow field numbers 2 through 6 in order, the same order the
                // zza(zzbh) writer at the end of this class emits them.
                return new zzbh(str, nestedBundle, str2, j, j2);
            case 3:
                int end3 = CursorPointer01Kt.validateObjectHeader(parcel);
                String str3 = null;
                long j3 = 0;
                int i = 0;
                // Field 1 is a string, field 2 a long and field 3 an int. Absent fields give null,
                // 0 and 0.
                while (parcel.dataPosition() < end3) {
                    int readInt3 = parcel.readInt();
                    char c2 = (char) readInt3;
                    if (c2 == 1) {
                        str3 = CursorPointer01Kt.createString(parcel, readInt3);
                    } else if (c2 != 2) {
                        if (c2 != 3) {
                            CursorPointer01Kt.skipUnknownField(parcel, readInt3);
                        } else {
                            i = CursorPointer01Kt.readInt(parcel, readInt3);
                        }
                    } else {
                        j3 = CursorPointer01Kt.readLong(parcel, readInt3);
                    }
                }
                CursorPointer01Kt.ensureAtEnd(parcel, end3);
                return new zzoh(str3, j3, i);
            case 4:
                int end4 = CursorPointer01Kt.validateObjectHeader(parcel);
                long l = 0;
                byte[] bArr = null;
                String str4 = null;
                Bundle bundle2 = null;
                String str5 = null;
                long j4 = 0;
                int i2 = 0;
                // Seven fields, numbered 1 to 7, map one-to-one onto the zzom constructor
                // arguments in order. Any other number is skipped, so a zzom written with extra
                // fields can still be read.
                while (parcel.dataPosition() < end4) {
                    int readInt4 = parcel.readInt();
                    switch ((char) readInt4) {
                        case 1:
                            l = CursorPointer01Kt.readLong(parcel, readInt4);
                            break;
                        case 2:
                            bArr = CursorPointer01Kt.createByteArray(parcel, readInt4);
                            break;
                        case 3:
                            str4 = CursorPointer01Kt.createString(parcel, readInt4);
                            break;
                        case 4:
                            bundle2 = CursorPointer01Kt.createBundle(parcel, readInt4);
                            break;
                        case 5:
                            i2 = CursorPointer01Kt.readInt(parcel, readInt4);
                            break;
                        case 6:
                            j4 = CursorPointer01Kt.readLong(parcel, readInt4);
                            break;
                        case 7:
                            str5 = CursorPointer01Kt.createString(parcel, readInt4);
                            break;
                        default:
                            CursorPointer01Kt.skipUnknownField(parcel, readInt4);
                            break;
                    }
                }
                CursorPointer01Kt.ensureAtEnd(parcel, end4);
                return new zzom(l, bArr, str4, bundle2, i2, j4, str5);
            case 5:
                int end5 = CursorPointer01Kt.validateObjectHeader(parcel);
                // The label lets a zero-size field 1 jump back to the outer loop, which
                // re-declares arrayList as null and resumes reading at the current position. An
                // empty field therefore clears any list read earlier.
                loop10:
                while (true) {
                    ArrayList arrayList = null;
                    while (true) {
                        if (parcel.dataPosition() >= end5) {
                            CursorPointer01Kt.ensureAtEnd(parcel, end5);
                            return new zzoo(arrayList);
                        }
                        int readInt5 = parcel.readInt();
                        if (((char) readInt5) != 1) {
                            CursorPointer01Kt.skipUnknownField(parcel, readInt5);
                        } else {
                            // readSize gives the field's byte length, and dataPosition marks where
                            // the value starts. The value is a count followed by that many ints.
                            int size = CursorPointer01Kt.readSize(parcel, readInt5);
                            int dataPosition = parcel.dataPosition();
                            if (size != 0) {
                                ArrayList arrayList2 = new ArrayList();
                                int readInt6 = parcel.readInt();
                                for (int i3 = 0; i3 < readInt6; i3++) {
                                    arrayList2.add(Integer.valueOf(parcel.readInt()));
                                }
                                // Jumps to the field's end by its declared size rather than by
                                // what was read. For example, size 12 and count 2 read 4 + 8 bytes
                                // and land exactly at start + 12; a larger size skips the extra
                                // bytes.
                                parcel.setDataPosition(dataPosition + size);
                                arrayList = arrayList2;
                            } else {
                                // An empty field resets the list to null
                                continue loop10;
                            }
                        }
                    }
                }
            case 6:
                int end6 = CursorPointer01Kt.validateObjectHeader(parcel);
                ArrayList arrayList3 = null;
                while (parcel.dataPosition() < end6) {
                    int readInt7 = parcel.readInt();
                    if (((char) readInt7) != 1) {
                        CursorPointer01Kt.skipUnknownField(parcel, readInt7);
                    } else {
                        // Field 1 is a typed list whose elements are built by zzom.CREATOR. If the
                        // field is absent, the list stays null.
                        arrayList3 = CursorPointer01Kt.createTypedList(parcel, readInt7, zzom.CREATOR);
                    }
                }
                CursorPointer01Kt.ensureAtEnd(parcel, end6);
                return new zzoq(arrayList3);
            case 7:
                int end7 = CursorPointer01Kt.validateObjectHeader(parcel);
                String str6 = null;
                Float f = null;
                String str7 = null;
                String str8 = null;
                Long l3 = null;
                Double d = null;
                int i4 = 0;
                long j5 = 0;
                // Fields follow the layout of the zza(zzpl) writer above. Fields 4, 5 and 8 are
                // boxed values that can be null, marked by a zero size.
                while (parcel.dataPosition() < end7) {
                    int readInt8 = parcel.readInt();
                    switch ((char) readInt8) {
                        case 1:
                            i4 = CursorPointer01Kt.readInt(parcel, readInt8);
                            break;
                        case 2:
                            str6 = CursorPointer01Kt.createString(parcel, readInt8);
                            break;
                        case 3:
                            j5 = CursorPointer01Kt.readLong(parcel, readInt8);
                            break;
                        case 4:
                            // A zero size means the value is null. Otherwise the size is checked
                            // through CursorPointer01Kt.zzb against the expected 8 bytes before
                            // the long is read.
                            int size2 = CursorPointer01Kt.readSize(parcel, readInt8);
                            if (size2 == 0) {
                                l3 = null;
                                break;
                            } else {
                                CursorPointer01Kt.zzb(parcel, size2, 8);
                                l3 = Long.valueOf(parcel.readLong());
                                break;
                            }
                        case 5:
                            int size3 = CursorPointer01Kt.readSize(parcel, readInt8);
                            if (size3 == 0) {
                                f = null;
                                break;
                            } else {
                                // Same pattern for the Float, with an expected size of 4 bytes.
                                CursorPointer01Kt.zzb(parcel, size3, 4);
                                f = Float.valueOf(parcel.readFloat());
                                break;
                            }
                        case 6:
                            str7 = CursorPointer01Kt.createString(parcel, readInt8);
                            break;
                        case 7:
                            str8 = CursorPointer01Kt.createString(parcel, readInt8);
                            break;
                        case 8:
                            int size4 = CursorPointer01Kt.readSize(parcel, readInt8);
                            if (size4 == 0) {
                                d = null;
                                break;
                            } else {
                                CursorPointer01Kt.zzb(parcel, size4, 8);
                                d = Double.valueOf(parcel.readDouble());
                                break;
                            }
                        default:
                            CursorPointer01Kt.skipUnknownField(parcel, readInt8);
                            break;
                    }
                }
                CursorPointer01Kt.ensureAtEnd(parcel, end7);
                // Argument order matches field numbers 1 to 8. The Float from field 5 is fifth,
                // between the Long and the two strings.
                return new zzpl(i4, str6, j5, l3, f, str7, str8, d);
            case 8:
                int end8 = CursorPointer01Kt.validateObjectHeader(parcel);
                String str9 = null;
                String str10 = null;
                String str11 = null;
                String str12 = null;
                String str13 = null;
                String str14 = null;
                // Defaults used when a field is absent. The strings for fields 25, 26, 31 and 36
                // start non-null, while the other strings start null, so readers of zzr see
                // different values for a missing field depending on which field it is.
                String str15 = "";
                String str16 = "";
                String str17 = null;
                String str18 = "";
                String str19 = null;
                String str20 = "";
                ArrayList<String> arrayList4 = null;
                // Field 30 defaults to 100 rather than 0 when absent.
                int i5 = 100;
                Boolean bool = null;
                long j6 = 0;
                long j7 = 0;
                long j8 = 0;
                long j9 = 0;
                long j10 = 0;
                long j11 = 0;
                long j12 = 0;
                long j13 = 0;
                int i6 = 0;
                // Field 11 defaults to the smallest int value widened to long, not 0, so an absent
                // field can be told apart from a written 0.
                long j17 = -2147483648L;
                int i7 = 0;
                int i15 = 0;
                boolean z = false;
                // Fields 16 (z2) and 9 (z6) default to true. All other booleans default to false.
                boolean z2 = true;
                boolean z3 = false;
                boolean z5 = false;
                boolean z6 = true;
                while (parcel.dataPosition() < end8) {
                    int readInt9 = parcel.readInt();
                    // Some field numbers appear as char literals: '\b' is 8, '\t' 9, '\n' 10, '\f'
                    // 12, ' ' 32, '"' 34, '#' 35, '$' 36, '%' 37, '&' 38 and '\'' 39.
                    switch ((char) readInt9) {
                        case 2:
                            str9 = CursorPointer01Kt.createString(parcel, readInt9);
                            break;
                        case 3:
                            str10 = CursorPointer01Kt.createString(parcel, readInt9);
                            break;
                        case 4:
                            str11 = CursorPointer01Kt.createString(parcel, readInt9);
                            break;
                        case 5:
                            str12 = CursorPointer01Kt.createString(parcel, readInt9);
                            break;
                        case 6:
                            j6 = CursorPointer01Kt.readLong(parcel, readInt9);
                            break;
                        case 7:
                            j7 = CursorPointer01Kt.readLong(parcel, readInt9);
                            break;
                        case '\b':
                            str13 = CursorPointer01Kt.createString(parcel, readInt9);
                            break;
                        case '\t':
                            z6 = CursorPointer01Kt.readBoolean(parcel, readInt9);
                            break;
                        case '\n':
                            z = CursorPointer01Kt.readBoolean(parcel, readInt9);
                            break;
                        case 11:
                            j17 = CursorPointer01Kt.readLong(parcel, readInt9);
                            break;
                        case '\f':
                            str14 = CursorPointer01Kt.createString(parcel, readInt9);
                            break;
                        case 14:
                            j8 = CursorPointer01Kt.readLong(parcel, readInt9);
                            break;
                        case 15:
                            i6 = CursorPointer01Kt.readInt(parcel, readInt9);
                            break;
                        case 16:
                            z2 = CursorPointer01Kt.readBoolean(parcel, readInt9);
                            break;
                        case 18:
                            z5 = CursorPointer01Kt.readBoolean(parcel, readInt9);
                            break;
                        case 21:
                            int size5 = CursorPointer01Kt.readSize(parcel, readInt9);
                            if (size5 == 0) {
                                bool = null;
                                break;
                            } else {
                                CursorPointer01Kt.zzb(parcel, size5, 4);
                                // Field 21 is a nullable Boolean stored as an int. A zero size
                                // gives null; otherwise any nonzero int gives true. For example, 1
                                // gives TRUE and 0 gives FALSE.
                                bool = Boolean.valueOf(parcel.readInt() != 0);
                                break;
                            }
                        case 22:
                            j9 = CursorPointer01Kt.readLong(parcel, readInt9);
                            break;
                        case 23:
                            int size6 = CursorPointer01Kt.readSize(parcel, readInt9);
                            int dataPosition2 = parcel.dataPosition();
                            if (size6 == 0) {
                                arrayList4 = null;
                                break;
                            } else {
                                // After reading the string list, the position is set from the
                                // field's declared size, so the next header is read at the field's
                                // end whatever the list consumed.
                                arrayList4 = parcel.createStringArrayList();
                                parcel.setDataPosition(dataPosition2 + size6);
                                break;
                            }
                        case 25:
                            str15 = CursorPointer01Kt.createString(parcel, readInt9);
                            break;
                        case 26:
                            str16 = CursorPointer01Kt.createString(parcel, readInt9);
                            break;
                        case 27:
                            str17 = CursorPointer01Kt.createString(parcel, readInt9);
                            break;
                        case 28:
                            z3 = CursorPointer01Kt.readBoolean(parcel, readInt9);
                            break;
                        case 29:
                            j10 = CursorPointer01Kt.readLong(parcel, readInt9);
                            break;
                        case 30:
                            i5 = CursorPointer01Kt.readInt(parcel, readInt9);
                            break;
                        case 31:
                            str18 = CursorPointer01Kt.createString(parcel, readInt9);
                            break;
                        case ' ':
                            i7 = CursorPointer01Kt.readInt(parcel, readInt9);
                            break;
                        case '\"':
                            j11 = CursorPointer01Kt.readLong(parcel, readInt9);
                            break;
                        case '#':
                            str19 = CursorPointer01Kt.createString(parcel, readInt9);
                            break;
                        case '$':
                            str20 = CursorPointer01Kt.createString(parcel, readInt9);
                            break;
                        case '%':
                            j12 = CursorPointer01Kt.readLong(parcel, readInt9);
                            break;
                        case '&':
                            i15 = CursorPointer01Kt.readInt(parcel, readInt9);
                            break;
                        case '\'':
                            j13 = CursorPointer01Kt.readLong(parcel, readInt9);
                            break;
                        // Numbers with no case, such as 1, 13, 17, 19, 20, 24 and 33, are skipped,
                        // and their values are lost.
                        default:
                            CursorPointer01Kt.skipUnknownField(parcel, readInt9);
                            break;
                    }
                }
                CursorPointer01Kt.ensureAtEnd(parcel, end8);
                // Arguments are passed in increasing field number, from field 2 up to field 39.
                return new zzr(str9, str10, str11, str12, j6, j7, str13, z6, z, j17, str14, j8, i6, z2, z5, bool, j9, arrayList4, str15, str16, str17, z3, j10, i5, str18, i7, j11, str19, str20, j12, i15, j13);
            case 9:
                int end9 = CursorPointer01Kt.validateObjectHeader(parcel);
                Intent intent = null;
                int i8 = 0;
                int i14 = 0;
                while (parcel.dataPosition() < end9) {
                    int readInt10 = parcel.readInt();
                    char c3 = (char) readInt10;
                    // Fields 1 and 2 are ints and field 3 a nested Intent, passed to zaa in that
                    // field order.
                    if (c3 == 1) {
                        i8 = CursorPointer01Kt.readInt(parcel, readInt10);
                    } else if (c3 == 2) {
                        i14 = CursorPointer01Kt.readInt(parcel, readInt10);
                    } else if (c3 != 3) {
                        CursorPointer01Kt.skipUnknownField(parcel, readInt10);
                    } else {
                        intent = (Intent) CursorPointer01Kt.createParcelable(parcel, readInt10, Intent.CREATOR);
                    }
                }
                CursorPointer01Kt.ensureAtEnd(parcel, end9);
                return new zaa(i8, i14, intent);
            case 10:
                int end10 = CursorPointer01Kt.validateObjectHeader(parcel);
                ArrayList<String> list = null;
                String str35 = null;
                while (parcel.dataPosition() < end10) {
                    int readInt11 = parcel.readInt();
                    char c4 = (char) readInt11;
                    // Field 1 is a string list, where a zero size gives null; otherwise it is read
                    // and the position is moved to the field's end.
                    if (c4 == 1) {
                        int size7 = CursorPointer01Kt.readSize(parcel, readInt11);
                        int dataPosition3 = parcel.dataPosition();
                        if (size7 != 0) {
                            list = parcel.createStringArrayList();
                            parcel.setDataPosition(dataPosition3 + size7);
                        } else {
                            list = null;
                        }
                    } else if (c4 != 2) {
                        CursorPointer01Kt.skipUnknownField(parcel, readInt11);
                    } else {
                        str35 = CursorPointer01Kt.createString(parcel, readInt11);
                    }
                }
                CursorPointer01Kt.ensureAtEnd(parcel, end10);
                // The constructor takes field 2 first and field 1 second, the reverse of the field
                // numbers.
                return new zag(str35, list);
            case 11:
                int end11 = CursorPointer01Kt.validateObjectHeader(parcel);
                zat nested = null;
                int i9 = 0;
                while (parcel.dataPosition() < end11) {
                    int readInt12 = parcel.readInt();
                    char c5 = (char) readInt12;
                    if (c5 == 1) {
                        i9 = CursorPointer01Kt.readInt(parcel, readInt12);
                    } else if (c5 != 2) {
                        CursorPointer01Kt.skipUnknownField(parcel, readInt12);
                    } else {
                        // Field 2 holds a nested zat built by its own creator. If absent, it stays
                        // null.
                        nested = (zat) CursorPointer01Kt.createParcelable(parcel, readInt12, zat.CREATOR);
                    }
                }
                CursorPointer01Kt.ensureAtEnd(parcel, end11);
                return new zai(i9, nested);
            case 12:
                int end12 = CursorPointer01Kt.validateObjectHeader(parcel);
                int i10 = 0;
                ConnectionResult connectionResult = null;
                zav nested2 = null;
                while (parcel.dataPosition() < end12) {
                    int readInt13 = parcel.readInt();
                    char c6 = (char) readInt13;
                    if (c6 == 1) {
                        i10 = CursorPointer01Kt.readInt(parcel, readInt13);
                    } else if (c6 == 2) {
                        // Fields 2 and 3 are nested parcelables read by their own creators. Either
                        // one may be absent and then stays null.
                        connectionResult = (ConnectionResult) CursorPointer01Kt.createParcelable(parcel, readInt13, ConnectionResult.CREATOR);
                    } else if (c6 != 3) {
                        CursorPointer01Kt.skipUnknownField(parcel, readInt13);
                    } else {
                        nested2 = (zav) CursorPointer01Kt.createParcelable(parcel, readInt13, zav.CREATOR);
                    }
                }
                CursorPointer01Kt.ensureAtEnd(parcel, end12);
                return new zak(i10, connectionResult, nested2);
            case 13:
                // The SavedState constructor consumes the parent view state first. Only after that
                // is the checked state read, so the order must match how the state was written.
                MaterialCheckBox.SavedState savedState = new MaterialCheckBox.SavedState(parcel);
                savedState.checkedState = (Integer) parcel.readValue(MaterialCheckBox.SavedState.class.getClassLoader());
                return savedState;
            case 14:
                // This id has no field headers: each value is read in turn, and a change to the
                // write order must be made here too.
                int[] createIntArray = parcel.createIntArray();
                int readInt14 = parcel.readInt();
                // A leading int flags whether the Integer is present. For example, ints 1 then 7
                // give 7, while a single 0 gives null and no value int is read.
                Integer num = parcel.readInt() != 0 ? Integer.valueOf(parcel.readInt()) : null;
                boolean z8 = parcel.readInt() != 0;
                boolean z9 = parcel.readInt() != 0;
                float readFloat = parcel.readFloat();
                boolean z10 = parcel.readInt() != 0;
                boolean z11 = parcel.readInt() != 0;
                boolean z12 = parcel.readInt() != 0;
                return new ParcelableScannerConfig(createIntArray, readInt14, num, z8, z9, readFloat, z10, z11, z12);
            case 15:
                // A string list followed by an int, in this order only.
                return new AddressParcelable(parcel.createStringArrayList(), parcel.readInt());
            case 16:
                // Six ints, then a seventh int turned into a boolean where any nonzero value means
                // true.
                return new CalendarDateTimeParcelable(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt() != 0);
            case 17:
                // Java evaluates arguments left to right, so the two nested date-times are read
                // inline between the strings at their written positions.
                return new CalendarEventParcelable(parcel.readString(), CalendarDateTimeParcelable.CREATOR.createFromParcel(parcel), parcel.readString(), parcel.readString(), CalendarDateTimeParcelable.CREATOR.createFromParcel(parcel), parcel.readString(), parcel.readString());
            case 18:
                // Each list is written as a count followed by that many elements. A negative count
                // makes the ArrayList constructor throw IllegalArgumentException before any
                // element is read.
                int addressCount = parcel.readInt();
                ArrayList arrayList5 = new ArrayList(addressCount);
                for (int i11 = 0; i11 != addressCount; i11++) {
                    arrayList5.add(AddressParcelable.CREATOR.createFromParcel(parcel));
                }
                int emailCount = parcel.readInt();
                ArrayList arrayList6 = new ArrayList(emailCount);
                for (int i12 = 0; i12 != emailCount; i12++) {
                    arrayList6.add(EmailParcelable.CREATOR.createFromParcel(parcel));
                }
                // The name and the following string sit between the email list and the phone list,
                // so they must be read at this point in the sequence.
                PersonNameParcelable createFromParcel = PersonNameParcelable.CREATOR.createFromParcel(parcel);
                String readString = parcel.readString();
                int phoneCount = parcel.readInt();
                ArrayList arrayList7 = new ArrayList(phoneCount);
                for (int i13 = 0; i13 != phoneCount; i13++) {
                    arrayList7.add(PhoneParcelable.CREATOR.createFromParcel(parcel));
                }
                return new ContactInfoParcelable(arrayList5, arrayList6, createFromParcel, readString, arrayList7, parcel.readString(), parcel.createStringArrayList());
            case 19:
                // The three strings come before the int in the parcel, but the constructor takes
                // the int second. Reading into locals first keeps the read order. Inline reads
                // would take the int as the second string.
                String str36 = parcel.readString();
                String str37 = parcel.readString();
                String str38 = parcel.readString();
                return new EmailParcelable(str36, parcel.readInt(), str37, str38);
            case 20:
                // Two doubles, passed in the order they are read.
                return new GeoPointParcelable(parcel.readDouble(), parcel.readDouble());
            case 21:
                return new PersonNameParcelable(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
            case 22:
                // A string followed by an int.
                return new PhoneParcelable(parcel.readString(), parcel.readInt());
            case 23:
                return new SmsParcelable(parcel.readString(), parcel.readString());
            case 24:
                return new UrlBookmarkParcelable(parcel.readString(), parcel.readString());
            default:
                // The default case also catches any id outside 0 to 24, reading an int and then
                // two strings.
                return new WifiParcelable(parcel.readInt(), parcel.readString(), parcel.readString());
        }
    }

    /**
     * Writes a zzbh in the tagged format read by case 2. The flags in i are passed on to the
     * nested zzbf write.
     */
    public static void zza(zzbh item, Parcel parcel, int i) {
        int zzb = Database02Kt.zzb(parcel, 20293);
        Database02Kt.writeString(parcel, 2, item.zza);
        // Field 3 is written by writeParcelable, which case 2 reads back through zzbf.CREATOR.
        Database02Kt.writeParcelable(parcel, 3, item.zzb, i);
        Database02Kt.writeString(parcel, 4, item.zzc);
        long j = item.zzd;
        // Both longs are declared with 8 bytes just before writeLong. They become fields 5 and 6,
        // matching j and j2 in the reader.
        Database02Kt.zza(parcel, 5, 8);
        parcel.writeLong(j);
        long j2 = item.zze;
        Database02Kt.zza(parcel, 6, 8);
        parcel.writeLong(j2);
        // Completes the object opened at the start. Every field written here falls inside the end
        // position that case 2's header check returns.
        Database02Kt.zzc(parcel, zzb);
    }
}
