/*
 * Models a vehicle for the map: the outer cluster item holds a selection flag, a map marker and an
 * id beside a nested vehicle record, whose own nested LastLocation carries the latest telemetry
 * that Gson reads from the JSON keys in the @SerializedName annotations. All three classes are
 * Parcelable, and each writes its fields in a fixed order that its Parcel constructor reads back
 * in the same order. Nested objects go through writeParcelable and come back through their CREATOR
 * fields. LastLocation also derives two things from its own data: whether the record is stale,
 * from its timestamp and engine state, and a status code with an online flag, from its engine
 * state and speed.
 */
package com.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Exposes a position through getPosition(), taken from the vehicle's last location. Only vehicleId, vehicle
 * and selected are parcelled.
 */
public class AllVehiclesInHashModel implements ClusterItem, Parcelable {
    private boolean selected;
    /**
     * The marker is a live map object and writeToParcel never writes it, so an unparcelled copy
     * has a null marker until setMarker is called again.
     */
    private Marker marker;
    /**
     * Held apart from vehicle.getVehicleId(), and no setter syncs the two, so they agree only when
     * callers set both.
     */
    private int vehicleId;
    private AllVehicleModel vehicle;

    /**
     * Leaves vehicle null, so getPosition returns (0, 0) until setVehicle is called.
     */
    public AllVehiclesInHashModel() {
    }

    /**
     * Reads in the order writeToParcel writes: the int id, the nested vehicle or null, then one
     * byte where any nonzero value means selected.
     */
    protected AllVehiclesInHashModel(Parcel in) {
        vehicleId = in.readInt();
        vehicle = in.readParcelable(AllVehicleModel.class.getClassLoader());
        selected = in.readByte() != 0;
    }

    /**
     * Each coordinate falls back to 0 when the vehicle or its last location is null, so an item
     * without a location sits at (0, 0) instead of throwing.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng((vehicle != null && vehicle.getLastLocation() != null ? vehicle.getLastLocation().getLatitude() : 0)
                , (vehicle != null && vehicle.getLastLocation() != null ? vehicle.getLastLocation().getLongitude() : 0));
    }

    public AllVehicleModel getVehicle() {
        return vehicle;
    }

    public Marker getMarker() {
        return marker;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public boolean isSelected() {
        return selected;
    }


    /**
     * 0 means the parcelled contents include no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null, so the clustering library gets no title or snippet for this item.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public void setVehicle(AllVehicleModel vehicle) {
        this.vehicle = vehicle;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * This write order is the contract the Parcel constructor depends on, so a new field must go
     * at the same position in both; selected is stored as byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vehicleId);
        dest.writeParcelable(vehicle, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Android looks up this public static CREATOR field by name when unparcelling, and it hands
     * the Parcel to the protected constructor.
     */
    public static final Creator<AllVehiclesInHashModel> CREATOR = new Creator<AllVehiclesInHashModel>() {
        @Override
        public AllVehiclesInHashModel createFromParcel(Parcel in) {
            return new AllVehiclesInHashModel(in);
        }

        @Override
        public AllVehiclesInHashModel[] newArray(int size) {
            return new AllVehiclesInHashModel[size];
        }
    };

    public static class AllVehicleModel implements Parcelable {

        /**
         * A boxed Integer, so a missing VehicleID key leaves it null; the parcel format carries
         * that null with a presence byte.
         */
        @Expose
        @SerializedName(value = "VehicleID")
        private Integer vehicleId;
        @Expose
        @SerializedName(value = "Label")
        private String label;
        @Expose
        @SerializedName(value = "PlateNumber")
        private String plateNumber;
        @Expose
        @SerializedName(value = "SerialNumber")
        private String serialNumber;
        /**
         * Nested telemetry object, null when the LastLocation key is missing, and getPosition maps
         * that case to (0, 0).
         */
        @Expose
        @SerializedName(value = "LastLocation")
        private LastLocation lastLocation;
        @Expose
        @SerializedName(value = "FBToken")
        private String fbToken;

        public AllVehicleModel() {
        }


        /**
         * Mirrors writeToParcel: a presence byte of 0 restores a null id, and any other byte is
         * followed by the int itself, so id 42 arrives as byte 1 then int 42.
         */
        protected AllVehicleModel(Parcel in) {
            if (in.readByte() == 0) {
                vehicleId = null;
            } else {
                vehicleId = in.readInt();
            }
            label = in.readString();
            plateNumber = in.readString();
            serialNumber = in.readString();
            // The LastLocation class loader lets the nested CREATOR be found, and a null written
            // by writeParcelable comes back as null.
            lastLocation = in.readParcelable(LastLocation.class.getClassLoader());
            fbToken = in.readString();
        }

        /**
         * Used when the outer model calls readParcelable with this class's loader.
         */
        public static final Creator<AllVehicleModel> CREATOR = new Creator<AllVehicleModel>() {
            @Override
            public AllVehicleModel createFromParcel(Parcel in) {
                return new AllVehicleModel(in);
            }

            @Override
            public AllVehicleModel[] newArray(int size) {
                return new AllVehicleModel[size];
            }
        };

        public String getFbToken() {
            return fbToken;
        }

        /** Not parcelled. */
        private String displayName;

        /**
         * displayName has no Gson annotations, so only setDisplayName fills it.
         */
        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getLabel() {
            return label;
        }


        public LastLocation getLastLocation() {
            return lastLocation;
        }

        public String getPlateNumber() {
            return plateNumber;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public Integer getVehicleId() {
            return vehicleId;
        }

        public void setFbToken(String fbToken) {
            this.fbToken = fbToken;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setLastLocation(LastLocation lastLocation) {
            this.lastLocation = lastLocation;
        }

        public void setPlateNumber(String plateNumber) {
            this.plateNumber = plateNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setVehicleId(Integer vehicleId) {
            this.vehicleId = vehicleId;
        }

        /**
         * Order is the presence byte and id, three strings, the nested location, then the token,
         * which is exactly the sequence the Parcel constructor reads.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (vehicleId == null) {
                dest.writeByte((byte) (0));
            } else {
                dest.writeByte((byte) (1));
                dest.writeInt(vehicleId);
            }
            dest.writeString(label);
            dest.writeString(plateNumber);
            dest.writeString(serialNumber);
            // A null location is written as a null marker and read back as null.
            dest.writeParcelable(lastLocation, flags);
            dest.writeString(fbToken);
        }

        /**
         * Latest telemetry for one vehicle. Numeric readings are primitive doubles, so missing
         * JSON keys leave them at 0.0, while vehicleId, streetSpeed, online and engineStatus are
         * boxed and can be null.
         */
        public static class LastLocation implements Parcelable {

            @Expose
            @SerializedName(value = "GroupName")
            private String groupName;
            @Expose
            @SerializedName(value = "Temperature")
            private String temperature;
            @Expose
            @SerializedName(value = "DoorStatus")
            private String doorStatus;
            /**
             * Separate from the vehicleId, plateNumber and serialNumber of the enclosing
             * AllVehicleModel, and no code here copies values between the two.
             */
            @Expose
            @SerializedName(value = "VehicleID")
            private Integer vehicleId;
            @Expose
            @SerializedName(value = "Speed")
            private double speed;
            @Expose
            @SerializedName(value = "TotalMileage")
            private double totalMileage;
            @Expose
            @SerializedName(value = "TotalWorkingHours")
            private double totalWorkingHours;
            @Expose
            @SerializedName(value = "Direction")
            private double direction;
            /**
             * The outer model's getPosition reads latitude and longitude, and a missing key leaves
             * each at 0.0.
             */
            @Expose
            @SerializedName(value = "Latitude")
            private double latitude;
            @Expose
            @SerializedName(value = "Longitude")
            private double longitude;
            @Expose
            @SerializedName(value = "Address")
            private String address;
            @Expose
            @SerializedName(value = "PlateNumber")
            private String plateNumber;
            @Expose
            @SerializedName(value = "Fuel")
            private String fuel;
            @Expose
            @SerializedName(value = "StreetSpeed")
            private Integer streetSpeed;
            @Expose
            @SerializedName(value = "SimCardNumber")
            private String simCardNumber;
            @Expose
            @SerializedName(value = "VehicleDisplayName")
            private String vehicleDisplayName;
            /**
             * updateVehicleStatus overwrites this with one of its status codes, replacing any
             * value parsed from JSON.
             */
            @Expose
            @SerializedName(value = "VehicleStatus")
            private String vehicleStatus;
            /**
             * isRecordStale parses this with the pattern yyyy-MM-dd'T'HH:mm:ss, and any text it
             * cannot parse makes that method return false.
             */
            @Expose
            @SerializedName(value = "RecordDateTime")
            private String recordDateTime;
            @Expose
            @SerializedName(value = "Mileage")
            private String mileage;
            @SerializedName(value = "WorkingHours")
            @Expose
            private String workingHours;
            @Expose
            @SerializedName(value = "Serial")
            private String serial;
            @Expose
            @SerializedName(value = "SerialNumber")
            private String serialNumber;
            /**
             * updateVehicleStatus sets this from engine state and speed, except when it keeps its
             * default status.
             */
            @Expose
            @SerializedName(value = "IsOnline")
            private Boolean online;
            /**
             * Has three states: TRUE, FALSE, or null when the key is absent; both methods below
             * compare it through Boolean.TRUE.equals or Boolean.FALSE.equals, so a null never
             * unboxes.
             */
            @Expose
            @SerializedName(value = "EngineStatus")
            private Boolean engineStatus;
            @Expose
            @SerializedName(value = "SeatBeltStatus")
            private String seatBeltStatus;
            @Expose
            @SerializedName(value = "Temper")
            private String temper;
            @Expose
            @SerializedName(value = "DriverName")
            private String driverName;

            // Empty Constructor
            public LastLocation() {
            }

            /**
             * Required by Parcelable; passes the Parcel to the constructor below.
             */
            public static final Creator<LastLocation> CREATOR = new Creator<LastLocation>() {
                @Override
                public LastLocation createFromParcel(Parcel in) {
                    return new LastLocation(in);
                }

                @Override
                public LastLocation[] newArray(int size) {
                    return new LastLocation[size];
                }
            };

            /** Reads the fields in the order writeToParcel writes them. */
            protected LastLocation(Parcel in) {
                // A 0 byte means the writer had null; otherwise the int follows, and streetSpeed
                // uses the same scheme.
                vehicleId = in.readByte() == 0 ? null : in.readInt();
                speed = in.readDouble();
                totalMileage = in.readDouble();
                totalWorkingHours = in.readDouble();
                direction = in.readDouble();
                latitude = in.readDouble();
                longitude = in.readDouble();
                address = in.readString();
                plateNumber = in.readString();
                fuel = in.readString();
                streetSpeed = in.readByte() == 0 ? null : in.readInt();
                simCardNumber = in.readString();
                vehicleDisplayName = in.readString();
                vehicleStatus = in.readString();
                recordDateTime = in.readString();
                mileage = in.readString();
                workingHours = in.readString();
                serial = in.readString();
                serialNumber = in.readString();
                // Booleans use three byte values, 0 for null, 1 for true and 2 for false, and any
                // nonzero value other than 1 reads as false.
                byte tmpOnline = in.readByte();
                online = tmpOnline == 0 ? null : tmpOnline == 1;
                byte tmpEngineStatus = in.readByte();
                engineStatus = tmpEngineStatus == 0 ? null : tmpEngineStatus == 1;
                seatBeltStatus = in.readString();
                temper = in.readString();
                driverName = in.readString();
                groupName = in.readString();
                temperature = in.readString();
                doorStatus = in.readString();
            }


            /** Whether the record is older than half an hour with the engine on, or older than four hours. */
            public boolean isRecordStale() {
                // The pattern has no zone, so the text is read in the formatter's default time
                // zone, while the GMT calendar only supplies the current instant, which is the
                // same in any zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                Date localDate = localCalendar.getTime();
                Date recordDate = null;
                boolean isRecordStale = false;
                try {
                    recordDate = sdf.parse(getRecordDateTime());
                    // Hour limit used whenever the engine is not known to be on.
                    int showDelay = 4;
                    long diff = localDate.getTime() - recordDate.getTime(); // in milliseconds
                    // Divides by 3,600,000 ms per hour. A record 45 minutes old gives 0.75, which
                    // is stale with the engine on because 0.75 > 0.5; with the engine off, 3 hours
                    // gives 3.0 (not stale) and 5 hours gives 5.0 (stale); a timestamp in the
                    // future gives a negative value and is never stale.
                    double hoursInDiff = (double) diff / (1000 * 60 * 60); // convert to hours
                    // With the engine on, more than half an hour is stale. Otherwise, a null engine
                    // status included, the four-hour limit applies.
                    if (Boolean.TRUE.equals(getEngineStatus()) && hoursInDiff > 0.5) {
                        isRecordStale = true;
                    } else if (hoursInDiff > showDelay) {
                        isRecordStale = true;
                    } else {
                        isRecordStale = false;
                    }
                } catch (Exception e) {
                    // Any failure, such as a null or unparseable time, leaves the result false.
                    e.printStackTrace();
                }
                // Starts false, so only a parsed record beyond a limit reports true.
                return isRecordStale;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setDirection(double direction) {
                this.direction = direction;
            }

            public void setDoorStatus(String doorStatus) {
                this.doorStatus = doorStatus;
            }

            public void setDriverName(String driverName) {
                this.driverName = driverName;
            }

            public void setEngineStatus(Boolean engineStatus) {
                this.engineStatus = engineStatus;
            }

            public void setFuel(String fuel) {
                this.fuel = fuel;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public void setOnline(Boolean online) {
                this.online = online;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public void setMileage(String mileage) {
                this.mileage = mileage;
            }

            public void setPlateNumber(String plateNumber) {
                this.plateNumber = plateNumber;
            }

            public void setRecordDateTime(String recordDateTime) {
                this.recordDateTime = recordDateTime;
            }

            public void setSeatBeltStatus(String seatBeltStatus) {
                this.seatBeltStatus = seatBeltStatus;
            }

            public void setSerial(String serial) {
                this.serial = serial;
            }

            public void setSimCardNumber(String simCardNumber) {
                this.simCardNumber = simCardNumber;
            }

            public void setSpeed(double speed) {
                this.speed = speed;
            }

            public void setStreetSpeed(Integer streetSpeed) {
                this.streetSpeed = streetSpeed;
            }

            public void setTemper(String temper) {
                this.temper = temper;
            }

            public void setTemperature(String temperature) {
                this.temperature = temperature;
            }

            public void setTotalMileage(double totalMileage) {
                this.totalMileage = totalMileage;
            }

            public void setTotalWorkingHours(double totalWorkingHours) {
                this.totalWorkingHours = totalWorkingHours;
            }

            public void setVehicleDisplayName(String vehicleDisplayName) {
                this.vehicleDisplayName = vehicleDisplayName;
            }

            public void setVehicleId(Integer vehicleId) {
                this.vehicleId = vehicleId;
            }

            public String getAddress() {
                return address;
            }

            public void setVehicleStatus(String vehicleStatus) {
                this.vehicleStatus = vehicleStatus;
            }

            public double getDirection() {
                return direction;
            }

            public void setWorkingHours(String workingHours) {
                this.workingHours = workingHours;
            }

            public String getDriverName() {
                return driverName;
            }

            /** Sets the status code and online flag from the engine state and the speed. */
            public void updateVehicleStatus() {
                // "5" stays only when no branch matches: with no engine status, or with the engine
                // on at a speed of NaN. The online flag is then left unchanged.
                String statusValue = "5";
                isRecordStale();
                // With the engine on, speed 3 gives status 2, speed 60 gives 1 and speed 150 gives
                // 101; a speed of exactly 5 gives 2 and exactly 120 gives 1, and each of these
                // sets the vehicle online.
                if (Boolean.TRUE.equals(getEngineStatus()) && getSpeed() <= 5) {
                    setOnline(true);
                    statusValue = "2";
                } else if (Boolean.TRUE.equals(getEngineStatus()) && getSpeed() > 120) {
                    setOnline(true);
                    statusValue = "101";
                } else if (Boolean.TRUE.equals(getEngineStatus()) && getSpeed() <= 120 && getSpeed() > 5) {
                    setOnline(true);
                    statusValue = "1";
                } else if (Boolean.FALSE.equals(getEngineStatus()) && getSpeed() > 0) {
                    // Engine off with a speed above 0 marks the vehicle offline with status 300.
                    setOnline(false);
                    statusValue = "300";
                } else if (Boolean.FALSE.equals(getEngineStatus())) {
                    // Engine off at speed 0 or below gives status 0 and marks the vehicle online.
                    setOnline(true);
                    statusValue = "0";
                }
                // Always stores the chosen code, so a status parsed from JSON is replaced even
                // when the default code stays.
                setVehicleStatus(statusValue);
            }

            public Boolean getEngineStatus() {
                return engineStatus;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public String getGroupName() {
                return groupName;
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

            /**
             * Returns the boxed flag, which stays null if neither JSON nor updateVehicleStatus set
             * it, so unboxing it directly would throw.
             */
            public Boolean isOnline() {
                return online;
            }

            public String getPlateNumber() {
                return plateNumber;
            }

            public String getRecordDateTime() {
                return recordDateTime;
            }

            public String getSerial() {
                return serial;
            }

            public void setSerialNumber(String serialNumber) {
                this.serialNumber = serialNumber;
            }

            public String getTemperature() {
                return temperature;
            }

            public String getSerialNumber() {
                return serialNumber;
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

            public double getTotalMileage() {
                return totalMileage;
            }

            public double getTotalWorkingHours() {
                return totalWorkingHours;
            }

            public String getVehicleDisplayName() {
                return vehicleDisplayName;
            }

            /**
             * Fields go out in the order the Parcel constructor reads them, not in declaration
             * order, with groupName, temperature and doorStatus last; a new field must be added at
             * matching positions in both.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                if (vehicleId == null) {
                    dest.writeByte((byte) (0));
                } else {
                    dest.writeByte((byte) (1));
                    dest.writeInt(vehicleId);
                }
                dest.writeDouble(speed);
                dest.writeDouble(totalMileage);
                dest.writeDouble(totalWorkingHours);
                dest.writeDouble(direction);
                dest.writeDouble(latitude);
                dest.writeDouble(longitude);
                dest.writeString(address);
                dest.writeString(plateNumber);
                dest.writeString(fuel);
                if (streetSpeed == null) {
                    dest.writeByte((byte) (0));
                } else {
                    dest.writeByte((byte) (1));
                    dest.writeInt(streetSpeed);
                }
                dest.writeString(simCardNumber);
                dest.writeString(vehicleDisplayName);
                dest.writeString(vehicleStatus);
                dest.writeString(recordDateTime);
                dest.writeString(mileage);
                dest.writeString(workingHours);
                dest.writeString(serial);
                dest.writeString(serialNumber);
                // Encodes each three-state Boolean as 0 for null, 1 for true and 2 for false.
                dest.writeByte((byte) (online == null ? 0 : online ? 1 : 2));
                dest.writeByte((byte) (engineStatus == null ? 0 : engineStatus ? 1 : 2));
                dest.writeString(seatBeltStatus);
                dest.writeString(temper);
                dest.writeString(driverName);
                dest.writeString(groupName);
                dest.writeString(temperature);
                dest.writeString(doorStatus);
            }

            public Integer getVehicleId() {
                return vehicleId;
            }

            /**
             * Holds either the parsed VehicleStatus value or the code last written by
             * updateVehicleStatus.
             */
            public String getVehicleStatus() {
                return vehicleStatus;
            }

            public String getWorkingHours() {
                return workingHours;
            }
        }

    }
}
