/*
 * Keeps one known insulin pen as an ORMLite row and as a Parcelable. PenDoseEntity rows point to
 * it through a foreign column. Identity comes from the generated id and the serial number, while
 * the remaining fields are set in groups: setInsulin for the insulin, setPenInfo for what the pen
 * reports about itself, and single setters for name, model and colour. A pen built with the
 * three-argument constructor has null for everything else and insulin code 0.
 */
package com.torvodor.app.database.pas;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

/**
 * A connected insulin pen the app knows: its id from the pen (the pen's system id), serial number
 * and name, its model and colour, what it reports about its make, and the insulin set up for it
 * (the insulin type and the brand as shown).
 */
@DatabaseTable(tableName = "pens")
public class PenEntity implements Parcelable {

    /**
     * Generated by ORMLite and 0 until stored. Doses refer to the pen by this id.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Indexed because pens are looked up by the id the pen itself reports.
     */
    @DatabaseField(index = true)
    private String penId;

    @DatabaseField
    private String serialNumber;

    @DatabaseField
    private String name;

    @DatabaseField
    private String model;

    @DatabaseField
    private String color;

    /**
     * The insulin type as shown, kept beside the numeric insulinCode. setInsulin sets both
     * together.
     */
    @DatabaseField
    private String insulinType;

    /** Code of the insulin type (PenDoseEntity.INSULIN_*), given to the doses read from the pen. */
    @DatabaseField
    private int insulinCode;

    @DatabaseField
    private String insulinBrand;

    @DatabaseField
    private String manufacturer;

    @DatabaseField
    private String firmwareVersion;

    @DatabaseField
    private String hardwareVersion;

    /**
     * ORMLite needs this no-argument constructor to build rows it reads.
     */
    public PenEntity() {
    }

    /**
     * Leaves model, colour, insulin and device info unset. The insulin code stays 0,
     * INSULIN_UNKNOWN.
     */
    public PenEntity(String penId, String serialNumber, String name) {
        this.penId = penId;
        this.serialNumber = serialNumber;
        this.name = name;
    }

    /**
     * Same value as the generated id. There is no setter, because ORMLite fills it on insert.
     */
    public int id() {
        return id;
    }

    public String getPenId() {
        return penId;
    }

    /**
     * Returns the same field as getSerialNumber.
     */
    public String serialNumber() {
        return serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getInsulinType() {
        return insulinType;
    }

    public String getInsulinBrand() {
        return insulinBrand;
    }

    public int getInsulinCode() {
        return insulinCode;
    }

    /** Sets the insulin: its type as shown, its code (PenDoseEntity.INSULIN_*), its brand. */
    public void setInsulin(String insulinType, int insulinCode, String insulinBrand) {
        // Sets all three insulin fields together, so the shown type, the code and the brand
        // describe the same insulin.
        this.insulinType = insulinType;
        this.insulinCode = insulinCode;
        this.insulinBrand = insulinBrand;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    /** Takes what the pen reported about itself at its last scan. */
    public void setPenInfo(String model, String manufacturer, String firmwareVersion, String hardwareVersion) {
        // The model is also settable on its own through setModel. This call overwrites it with
        // what the pen reported.
        this.model = model;
        this.manufacturer = manufacturer;
        this.firmwareVersion = firmwareVersion;
        this.hardwareVersion = hardwareVersion;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PenEntity)) return false;
        PenEntity that = (PenEntity) other;
        // Two unsaved pens (id 0) with the same serial compare equal. Once stored, their differing
        // ids tell them apart.
        return id == that.id && Objects.equals(serialNumber, that.serialNumber);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares.
        return Objects.hash(id, serialNumber);
    }

    protected PenEntity(Parcel in) {
        // Read order must match writeToParcel exactly. A field added to one method must be added
        // to the other in the same place.
        id = in.readInt();
        penId = in.readString();
        serialNumber = in.readString();
        name = in.readString();
        model = in.readString();
        color = in.readString();
        insulinType = in.readString();
        // The insulin code is the only int after the id, matching writeInt on the write side.
        insulinCode = in.readInt();
        insulinBrand = in.readString();
        manufacturer = in.readString();
        firmwareVersion = in.readString();
        hardwareVersion = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(penId);
        out.writeString(serialNumber);
        out.writeString(name);
        out.writeString(model);
        out.writeString(color);
        out.writeString(insulinType);
        out.writeInt(insulinCode);
        out.writeString(insulinBrand);
        out.writeString(manufacturer);
        out.writeString(firmwareVersion);
        out.writeString(hardwareVersion);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    public static final Creator<PenEntity> CREATOR = new Creator<PenEntity>() {
        @Override
        public PenEntity createFromParcel(Parcel in) {
            return new PenEntity(in);
        }

        @Override
        public PenEntity[] newArray(int size) {
            return new PenEntity[size];
        }
    };
}
