/*
 * Models one vehicle record whose annotated fields Gson fills from JSON keys such as VehicleID and
 * Latitude. It also holds in-memory tree state: selection, partial selection, expansion, an
 * enabled flag, a parent link and two child lists. Item extends MultiLevelNode with a level and
 * implements Parcelable, so a whole tree of Items can be written into a Parcel and rebuilt.
 * writeToParcel and the Parcel constructor must handle fields in exactly the same order. Children
 * are written recursively through writeTypedList, and the parent link is skipped whenever that
 * parent already writes this item among its children.
 */
package com.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Item extends com.lorverel.node.MultiLevelNode implements Parcelable {

    /**
     * Package-private; the int constructor sets both to empty strings, and they are the first two
     * values written to and read from a Parcel.
     */
    String key, label;

    private String title;

    private String subtitle;

    @Expose
    @SerializedName("VehicleStatus")
    private String vehicleStatus;

    /**
     * Back link to the enclosing Item; after unparcelling it is either read from the parcel or set
     * by the parent while it reads its children.
     */
    private Item parent;

    /**
     * Children written into the parcel with this item; may be null, which writeTypedList and
     * createTypedArrayList carry through as null.
     */
    private ArrayList<Item> children2;

    private boolean selected;

    /**
     * Neither this flag nor childItems nor serialNumber is parcelled, so a rebuilt Item has false,
     * null and null for them.
     */
    private boolean partiallySelected;

    private List<Item> childItems;

    @Expose
    @SerializedName("SerialNumber")
    private String serialNumber;

    private boolean expanded2;

    private boolean enabled;

    @Expose
    @SerializedName("VehicleID")
    private Integer vehicleId;

    /**
     * The numeric fields from here on are primitives, so a key missing from the JSON leaves 0 or
     * 0.0, where the boxed fields stay null.
     */
    @Expose
    @SerializedName("Speed")
    private double speed;

    @Expose
    @SerializedName("TotalMileage")
    private int totalMileage;

    @Expose
    @SerializedName("TotalWorkingHours")
    private double totalWorkingHours;

    @Expose
    @SerializedName("Direction")
    private double direction;

    @Expose
    @SerializedName("Latitude")
    private double latitude;

    @Expose
    @SerializedName("Longitude")
    private double longitude;

    @Expose
    @SerializedName("Address")
    private String address;

    @Expose
    @SerializedName("VehicleDisplayName")
    private String vehicleDisplayName;

    @Expose
    @SerializedName("StreetSpeed")
    private Integer streetSpeed;

    @Expose
    @SerializedName("RecordDateTime")
    private String recordDateTime;

    @Expose
    @SerializedName("PlateNumber")
    private String plateNumber;

    /**
     * Has three states, null when the JSON gives none; in the parcel it takes one byte: 0 for
     * null, 1 for true, 2 for false.
     */
    @Expose
    @SerializedName("IsOnline")
    private Boolean isOnline;

    @Expose
    @SerializedName("Fuel")
    private String fuel;

    @Expose
    @SerializedName("SimCardNumber")
    private String simCardNumber;

    @Expose
    @SerializedName("Mileage")
    private String mileage;

    @Expose
    @SerializedName("WorkingHours")
    private String workingHours;

    @Expose
    @SerializedName("Serial")
    private String serial;

    @Expose
    @SerializedName("EngineStatus")
    private Boolean engineStatus;

    @Expose
    @SerializedName("SeatBeltStatus")
    private String seatBeltStatus;

    @Expose
    @SerializedName("Temper")
    private String temper;

    @Expose
    @SerializedName("DriverName")
    private String driverName;

    @Expose
    @SerializedName("GroupName")
    private String groupName;

    @Expose
    @SerializedName("Temperature")
    private String temperature;

    @Expose
    @SerializedName("DoorStatus")
    private String doorStatus;

    /**
     * Passes the level both to the MultiLevelNode constructor and to setLevel. It sets key, label,
     * title, subtitle and vehicleStatus to empty strings, so their getters return "" instead of
     * null until something replaces them; every other field keeps its Java default.
     */
    public Item(int level) {
        super(level);
        setLevel(level);
        key = "";
        label = "";
        title = "";
        subtitle = "";
        vehicleStatus = "";
    }


    public Boolean getIsOnline() {
        return isOnline;
    }

    public Item getParent() {
        return parent;
    }


    public String getPlateNumber() {
        return plateNumber;
    }

    public String getRecordDateTime() {
        return recordDateTime;
    }

    public String getSeatBeltStatus() {
        return seatBeltStatus;
    }


    public String getSerial() {
        return serial;
    }


    public String getSimCardNumber() {
        return simCardNumber;
    }


    public double getSpeed() {
        return speed;
    }


    public Integer getStreetSpeed() {
        return streetSpeed;
    }


    public String getTemper() {
        return temper;
    }

    public String getTemperature() {
        return temperature;
    }


    public int getTotalMileage() {
        return totalMileage;
    }


    public double getTotalWorkingHours() {
        return totalWorkingHours;
    }


    public String getVehicleDisplayName() {
        return vehicleDisplayName;
    }


    public Integer getVehicleId() {
        return vehicleId;
    }


    public String getVehicleStatus() {
        return vehicleStatus;
    }


    public String getWorkingHours() {
        return workingHours;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isExpanded2() {
        return expanded2;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChildren2(ArrayList<Item> children) {
        this.children2 = children;
    }

    public void setExpanded2(boolean expanded2) {
        this.expanded2 = expanded2;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setParent(Item parent) {
        this.parent = parent;
    }

    public void setVehicleStatus(String vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }


    public String getAddress() {
        return address;
    }

    /**
     * Returns the live list, not a copy; changes made through it are what writeToParcel will
     * write.
     */
    public ArrayList<Item> getChildren2() {
        return children2;
    }

    public double getDirection() {
        return direction;
    }

    public String getDoorStatus() {
        return doorStatus;
    }

    public String getDriverName() {
        return driverName;
    }

    public Boolean getEngineStatus() {
        return engineStatus;
    }

    public String getFuel() {
        return fuel;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getTitle() {
        return title;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMileage() {
        return mileage;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Rebuilds Items through the protected Parcel constructor; createTypedArrayList calls it for
     * each child, and readParcelable looks it up by reflection for the parent.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads values in the order writeToParcel wrote them; a change on one side needs the same
     * change on the other, or every later read shifts. No level is stored in the parcel; 0 is
     * passed to the superclass instead.
     */
    protected Item(Parcel in) {
        super(0);
        key = in.readString();
        label = in.readString();
        title = in.readString();
        subtitle = in.readString();
        // parent is restored as a full nested Item with its own complete field set, unless it
        // lists this item in children2: that parent reads this item among its children and links
        // it back, as below.
        parent = in.readParcelable(Item.class.getClassLoader());
        // Each child is built by a recursive call to this constructor, which reads that child's
        // whole subtree before control returns here.
        children2 = in.createTypedArrayList(CREATOR);
        if (children2 != null)
            for (Item child : children2) if (child.parent == null) child.parent = this;
        selected = in.readByte() != 0;
        expanded2 = in.readByte() != 0;
        enabled = in.readByte() != 0;
        // A presence byte precedes the int: 0 means null and no int follows; 1 is followed by the
        // value.
        if (in.readByte() == 0) {
            vehicleId = null;
        } else {
            vehicleId = in.readInt();
        }
        // From here to doorStatus the fields mirror writeToParcel's sequence exactly; the doubles
        // and ints need no null marker because they are primitives.
        speed = in.readDouble();
        totalMileage = in.readInt();
        totalWorkingHours = in.readDouble();
        direction = in.readDouble();
        latitude = in.readDouble();
        longitude = in.readDouble();
        address = in.readString();
        vehicleDisplayName = in.readString();
        if (in.readByte() == 0) {
            streetSpeed = null;
        } else {
            streetSpeed = in.readInt();
        }
        recordDateTime = in.readString();
        plateNumber = in.readString();
        byte tmpIsOnline = in.readByte();
        // Tri-state decode: byte 0 gives null, 1 gives true, and any other value, 2 as written,
        // gives false.
        isOnline = tmpIsOnline == 0 ? null : tmpIsOnline == 1;
        fuel = in.readString();
        simCardNumber = in.readString();
        vehicleStatus = in.readString();
        mileage = in.readString();
        workingHours = in.readString();
        serial = in.readString();
        byte tmpEngineStatus = in.readByte();
        engineStatus = tmpEngineStatus == 0 ? null : tmpEngineStatus == 1;
        seatBeltStatus = in.readString();
        temper = in.readString();
        driverName = in.readString();
        groupName = in.readString();
        temperature = in.readString();
        doorStatus = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writing order is the reading order of the Parcel constructor, field for field.
        dest.writeString(key);
        dest.writeString(label);
        dest.writeString(title);
        dest.writeString(subtitle);
        // A parent that lists this item writes it itself, so it is not written again from here.
        dest.writeParcelable(parent != null && parent.children2 != null && parent.children2.contains(this) ? null : parent, flags);
        // writeTypedList calls each child's writeToParcel in turn, so the whole subtree follows
        // inline; a null list is written as a -1 count.
        dest.writeTypedList(children2);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (expanded2 ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        // Nullable Integer as a presence byte plus the value: vehicleId 42 becomes byte 1 then int
        // 42, while null becomes byte 0 alone.
        if (vehicleId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(vehicleId);
        }
        dest.writeDouble(speed);
        dest.writeInt(totalMileage);
        dest.writeDouble(totalWorkingHours);
        dest.writeDouble(direction);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(address);
        dest.writeString(vehicleDisplayName);
        if (streetSpeed == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(streetSpeed);
        }
        dest.writeString(recordDateTime);
        dest.writeString(plateNumber);
        // isOnline null writes 0, true writes 1, false writes 2; engineStatus below uses the same
        // encoding.
        dest.writeByte((byte) (isOnline == null ? 0 : isOnline ? 1 : 2));
        dest.writeString(fuel);
        dest.writeString(simCardNumber);
        dest.writeString(vehicleStatus);
        dest.writeString(mileage);
        dest.writeString(workingHours);
        dest.writeString(serial);
        dest.writeByte((byte) (engineStatus == null ? 0 : engineStatus ? 1 : 2));
        dest.writeString(seatBeltStatus);
        dest.writeString(temper);
        dest.writeString(driverName);
        dest.writeString(groupName);
        dest.writeString(temperature);
        dest.writeString(doorStatus);
    }

    public boolean isPartiallySelected() {
        return partiallySelected;
    }

    public void setPartiallySelected(boolean partiallySelected) {
        this.partiallySelected = partiallySelected;
    }

    /** The children as Items, kept apart from the node's children list. */
    public List<Item> getChildItems() {
        return childItems;
    }

    public void setChildItems(List<Item> childItems) {
        this.childItems = childItems;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
