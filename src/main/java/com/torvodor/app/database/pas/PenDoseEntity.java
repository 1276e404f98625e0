/*
 * Stores one insulin dose read from a pen as an ORMLite row and as a Parcelable, linked to its
 * PenEntity through a foreign column. The pen's status bits for the dose are kept as one int.
 * isValid and matchesError test single bits in it, and toPenDose turns the whole set back into the
 * pen's error list. Several pairs of accessors return the same field under different names. The
 * constructor copies the pen's serial number into the dose, while the pen-log number, brand and
 * prime flag are set afterwards through setters.
 */
package com.torvodor.app.database.pas;

import android.os.Parcel;
import android.os.Parcelable;

import com.freestylelibre.app.es.R;
import com.freestylelibre.penabstractionservice.constants.PenDoseErrors;
import com.freestylelibre.penabstractionservice.nfc.results.PenDose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * A dose read from a connected pen: pen, time, amount in units, kind, insulin type, whether it
 * was a prime, and the pen's status flags for the dose.
 */
@DatabaseTable(tableName = "pen_doses")
public class PenDoseEntity implements Parcelable {
    /** Insulin type codes */
    public static final int INSULIN_UNKNOWN = 0;
    /**
     * Codes shared with PenEntity.insulinCode. Any other value is treated as unknown by the label
     * methods.
     */
    public static final int INSULIN_RAPID_ACTING = 1;
    public static final int INSULIN_LONG_ACTING = 2;

    /**
     * Generated by ORMLite and 0 until stored. equals and hashCode include it.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Auto-refresh loads the pen row whenever a dose is read.
     */
    @DatabaseField(columnName = "pen", foreign = true, foreignAutoRefresh = true)
    private PenEntity pen;

    /** Number of the dose in its pen's log (unique per pen). */
    @DatabaseField(columnName = "doseId", index = true)
    private long doseId;

    /** Brand of the insulin of the dose, as shown. */
    @DatabaseField
    private String insulinBrand;

    @DatabaseField
    private String serialNumber;

    @DatabaseField
    private String deviceName;

    /**
     * Indexed because doses are looked up by time.
     */
    @DatabaseField(index = true)
    private long doseTime;

    @DatabaseField
    private float units;

    @DatabaseField
    private int doseKind;

    @DatabaseField
    private int insulinType;

    @DatabaseField
    private boolean prime;

    @DatabaseField
    private boolean doseUncertain;

    /** Status bits the pen reported for the dose (see PenDoseErrors.statusBit). */
    @DatabaseField
    private int statusFlags;

    public PenDoseEntity() {
    }

    public PenDoseEntity(PenEntity pen, long doseTime, float units, int doseKind, int insulinType,
                         String deviceName, int statusFlags, boolean doseUncertain) {
        this.pen = pen;
        // Copies the serial once, so later changes to the pen object do not change the dose. A
        // null pen gives a null serial.
        this.serialNumber = pen == null ? null : pen.getSerialNumber();
        this.doseTime = doseTime;
        this.units = units;
        this.doseKind = doseKind;
        this.insulinType = insulinType;
        this.deviceName = deviceName;
        this.statusFlags = statusFlags;
        this.doseUncertain = doseUncertain;
    }

    public int getId() {
        return id;
    }

    public long getDoseId() {
        return doseId;
    }

    public void setDoseId(long doseId) {
        this.doseId = doseId;
    }

    public String getInsulinBrand() {
        return insulinBrand;
    }

    public void setInsulinBrand(String insulinBrand) {
        this.insulinBrand = insulinBrand;
    }

    /** Name of the kind of insulin of the dose; R.string.blank when unknown. */
    public int getInsulinTypeResId() {
        // Unknown codes give a blank string, unlike getInsulinTypeLabel, which falls back to a
        // generic insulin label.
        switch (insulinType) {
            case INSULIN_RAPID_ACTING:
                return R.string.rapidActingInsulin;
            case INSULIN_LONG_ACTING:
                return R.string.longActingInsulin;
            default:
                return R.string.blank;
        }
    }

    /** The time of the dose. */
    public Date getRelativeTimeStamp() {
        // doseTime is epoch millis, so this is the dose instant as a Date.
        return new Date(doseTime);
    }

    /** The dose as the pen reported it. */
    public PenDose toPenDose() {
        // Rebuilds the pen's view of the dose, turning the stored status bits back into error
        // values.
        return new PenDose(doseId, doseTime, units, PenDoseErrors.fromStatusFlags(statusFlags));
    }

    public PenEntity getPen() {
        return pen;
    }

    public PenEntity pen() {
        return pen;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getDoseTime() {
        return doseTime;
    }

    public long timestamp() {
        return doseTime;
    }

    public float getUnits() {
        return units;
    }

    public float getDoseAmount() {
        return units;
    }

    /** The amount as a number of units. */
    public Double getDose() {
        // Widens the float amount to a boxed double, so this never returns null.
        return (double) units;
    }

    public int getDoseKind() {
        return doseKind;
    }

    public int type() {
        return doseKind;
    }

    public boolean isOneOf(List<Integer> kinds) {
        // Compares boxed Integers by value, so the dose kind must appear in the list as an
        // Integer.
        return kinds.contains(doseKind);
    }

    public boolean isValid() {
        // The dose is valid unless the unrecoverable-error bit is set. For example, with a
        // statusBit of 3 the mask is 8, so flags 0b1010 make the dose invalid and 0b0010 do not.
        return (statusFlags & (1 << PenDoseErrors.ST_UNRECOVERABLE_ERR.statusBit)) == 0;
    }

    public int getInsulinType() {
        return insulinType;
    }

    public void setInsulinType(int insulinType) {
        this.insulinType = insulinType;
    }

    /** Label of the kind of insulin the dose was of. */
    public int getInsulinTypeLabel() {
        switch (insulinType) {
            case INSULIN_RAPID_ACTING:
                return R.string.rapidActingInsulin;
            case INSULIN_LONG_ACTING:
                return R.string.longActingInsulin;
            default:
                // Unknown codes fall back to a generic insulin label rather than a blank one.
                return R.string.insulin;
        }
    }

    public boolean isPrime() {
        return prime;
    }

    public void setPrime(boolean prime) {
        this.prime = prime;
    }

    public boolean isDoseUncertain() {
        return doseUncertain;
    }

    /**
     * Whether the pen reported this error for the dose: its bit is set in the status flags while
     * none of the given health and info bits (conditions that take precedence) is.
     */
    public boolean matchesError(List<Integer> healthBits, List infoBits, PenDoseErrors error) {
        // A negative statusBit means the error has no bit, so it never matches. Otherwise its own
        // bit must be set.
        if (error.statusBit < 0 || (statusFlags & (1 << error.statusBit)) == 0) {
            return false;
        }
        // Any other set health bit hides this error. The error's own bit is skipped, so listing it
        // does not cancel itself.
        for (Integer bit : healthBits) {
            // Example: flags with bits 2 and 5 set and an error on bit 2. Health bits [5] return
            // false, while [2, 7] let the check go on.
            if (bit != error.statusBit && (statusFlags & (1 << bit)) != 0) {
                return false;
            }
        }
        for (Object bit : infoBits) {
            // The list is untyped, so each element is unboxed as a Number. A non-Number element
            // throws ClassCastException.
            int value = ((Number) bit).intValue();
            if (value != error.statusBit && (statusFlags & (1 << value)) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PenDoseEntity)) return false;
        PenDoseEntity that = (PenDoseEntity) other;
        // The pen itself is not compared, only the copied serial. Insulin type and prime also
        // count.
        return id == that.id && doseTime == that.doseTime && Objects.equals(serialNumber, that.serialNumber)
                && insulinType == that.insulinType && prime == that.prime;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields equals compares, which keeps equal doses' hashes equal.
        return Objects.hash(id, doseTime, serialNumber);
    }

    protected PenDoseEntity(Parcel in) {
        // Read order must match writeToParcel exactly, field by field.
        id = in.readInt();
        // The pen travels nested as its own Parcelable, so the copy gets a separate PenEntity
        // object.
        pen = in.readParcelable(PenEntity.class.getClassLoader());
        doseId = in.readLong();
        insulinBrand = in.readString();
        serialNumber = in.readString();
        deviceName = in.readString();
        doseTime = in.readLong();
        units = in.readFloat();
        doseKind = in.readInt();
        insulinType = in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false.
        prime = in.readInt() != 0;
        doseUncertain = in.readInt() != 0;
        statusFlags = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        // Written with the same flags the caller passed for the dose.
        out.writeParcelable(pen, flags);
        out.writeLong(doseId);
        out.writeString(insulinBrand);
        out.writeString(serialNumber);
        out.writeString(deviceName);
        out.writeLong(doseTime);
        out.writeFloat(units);
        out.writeInt(doseKind);
        out.writeInt(insulinType);
        out.writeInt(prime ? 1 : 0);
        out.writeInt(doseUncertain ? 1 : 0);
        out.writeInt(statusFlags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    public static final Creator<PenDoseEntity> CREATOR = new Creator<PenDoseEntity>() {
        @Override
        public PenDoseEntity createFromParcel(Parcel in) {
            return new PenDoseEntity(in);
        }

        @Override
        public PenDoseEntity[] newArray(int size) {
            return new PenDoseEntity[size];
        }
    };
}
