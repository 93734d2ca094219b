/*
 * Holds a named group of vehicles for an expandable RecyclerView: ListOfVehiclesModel is a Parent
 * whose child list is its vehicles, and each VehicleModel carries a LastLocation with its latest
 * position and status. All three types are Parcelable and write their nested objects through
 * writeTypedList and writeParcelable, so a group with its vehicles and locations travels as one
 * parcel. Gson fills the VehicleModel and LastLocation fields from JSON keys; applyStatus and
 * updateOnline later overwrite parts of the LastLocation from a VehicleSnapshot. displayName and
 * temperature stay in memory only.
 */
package com.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import com.bignerdranch.expandablerecyclerview.model.Parent;

public class ListOfVehiclesModel implements Parent<ListOfVehiclesModel.VehicleModel>, Parcelable {


    /**
     * Group title; set through setName or the parcel rather than from an annotated JSON key, and
     * written before the vehicle list.
     */
    private String name;

    /**
     * May be null; a null list round-trips through the parcel as null, because writeTypedList
     * marks it with a -1 count.
     */
    private List<VehicleModel> vehicles;

    public static final Creator<ListOfVehiclesModel> CREATOR = new Creator<ListOfVehiclesModel>() {
        @Override
        public ListOfVehiclesModel createFromParcel(Parcel in) {
            return new ListOfVehiclesModel(in);
        }

        @Override
        public ListOfVehiclesModel[] newArray(int size) {
            return new ListOfVehiclesModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves name and vehicles null until their setters run.
     */
    public ListOfVehiclesModel() {
    }

    /**
     * Reads name, then the vehicle list, matching writeToParcel; each VehicleModel is rebuilt by
     * its own CREATOR.
     */
    protected ListOfVehiclesModel(Parcel in) {
        name = in.readString();
        vehicles = in.createTypedArrayList(VehicleModel.CREATOR);
    }

    public String getName() {
        return name;
    }

    public List<VehicleModel> getVehicles() {
        return vehicles;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(vehicles);
    }

    /**
     * Returns the same list object as getVehicles, so callers of either getter see the same edits.
     */
    @Override
    public List<VehicleModel> getChildList() {
        return vehicles;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every group starts collapsed.
        return false;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVehicles(List<VehicleModel> vehicles) {
        this.vehicles = vehicles;
    }

    /**
     * One vehicle in a group: identifiers and labels from JSON, a selection flag, an FBToken
     * string, and the LastLocation that status updates modify in place.
     */
    public static class VehicleModel implements Parcelable {

        @Expose
        @SerializedName("VehicleID")
        private Integer vehicleId;
        @Expose
        @SerializedName("Label")
        private String label;
        @Expose
        @SerializedName("PlateNumber")
        private String plateNumber;
        @Expose
        @SerializedName("SerialNumber")
        private String serialNumber;
        /**
         * applyStatus and updateOnline write into this object, so it must be set by Gson, the
         * parcel or setLastLocation before either is called.
         */
        @Expose
        @SerializedName("LastLocation")
        private LastLocation lastLocation;
        /** Kept in memory only, as the map fills it; not parcelled. */
        private String displayName;

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Boxed but starts as FALSE; setSelected and the parcel constructor only assign true or
         * false, and isSelected unboxes it.
         */
        private Boolean selected = Boolean.FALSE;

        /**
         * Written last in the parcel, after the selection byte.
         */
        @Expose
        @SerializedName("FBToken")
        private String fbToken;

        public static final Creator<VehicleModel> CREATOR = new Creator<VehicleModel>() {
            @Override
            public VehicleModel createFromParcel(Parcel in) {
                return new VehicleModel(in);
            }

            @Override
            public VehicleModel[] newArray(int size) {
                return new VehicleModel[size];
            }
        };

        public VehicleModel() {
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

        public String getSerialNumber() {
            return serialNumber;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Integer getVehicleId() {
            return vehicleId;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * The read order must match writeToParcel: presence byte and vehicleId, three strings, the
         * LastLocation, the selection byte, then fbToken.
         */
        protected VehicleModel(Parcel in) {
            if (in.readByte() == 0) {
                vehicleId = null;
            } else {
                vehicleId = in.readInt();
            }
            label = in.readString();
            plateNumber = in.readString();
            serialNumber = in.readString();
            // readParcelable needs LastLocation's class loader to find its CREATOR; a null written
            // by writeParcelable reads back as null.
            lastLocation = in.readParcelable(LastLocation.class.getClassLoader());
            // Any nonzero byte counts as selected.
            selected = in.readByte() != 0;
            fbToken = in.readString();
        }

        public void setFbToken(String fbToken) {
            this.fbToken = fbToken;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Example: vehicleId 7 writes byte 1 then int 7; null writes byte 0 and no int, which
            // the Parcel constructor checks first.
            if (vehicleId == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(vehicleId);
            }
            dest.writeString(label);
            dest.writeString(plateNumber);
            dest.writeString(serialNumber);
            // writeParcelable records the class name and then calls LastLocation.writeToParcel, or
            // writes a null marker when lastLocation is null.
            dest.writeParcelable(lastLocation, flags);
            dest.writeByte((byte) (selected ? 1 : 0));
            dest.writeString(fbToken);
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

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setVehicleId(Integer vehicleId) {
            this.vehicleId = vehicleId;
        }

        /**
         * Latest position and status of one vehicle, filled by Gson and changed in place by
         * VehicleModel.applyStatus and updateOnline. Most of its numbers are boxed Doubles, but
         * direction is a primitive double.
         */
        public static class LastLocation implements Parcelable {
            /** Kept in memory only, as the map fills it; not parcelled. */
            private String temperature;

            public void setTemperature(String temperature) {
                this.temperature = temperature;
            }


            @Expose
            @SerializedName("VehicleID")
            private Integer vehicleId;
            @Expose
            @SerializedName("Speed")
            private Double speed;
            @Expose
            @SerializedName("TotalMileage")
            private Double totalMileage;
            @Expose
            @SerializedName("TotalWorkingHours")
            private Double totalWorkingHours;
            /**
             * Primitive, so it reads as 0.0 when the JSON has no Direction key, while the boxed
             * fields around it stay null.
             */
            @Expose
            @SerializedName("Direction")
            private double direction;
            @Expose
            @SerializedName("Latitude")
            private Double latitude;
            @Expose
            @SerializedName("Longitude")
            private Double longitude;
            @Expose
            @SerializedName("Address")
            private String address;
            @Expose
            @SerializedName("StreetSpeed")
            private Integer streetSpeed;
            @Expose
            @SerializedName("VehicleStatus")
            private String vehicleStatus;
            @Expose
            @SerializedName("RecordDateTime")
            private String recordDateTime;
            @Expose
            @SerializedName("IsOnline")
            private Boolean isOnline;
            @Expose
            @SerializedName("EngineStatus")
            private Boolean engineStatus;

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

            public LastLocation() {
            }

            /**
             * Field order here must match writeToParcel exactly; the tri-state isOnline and
             * engineStatus bytes are read last.
             */
            protected LastLocation(Parcel in) {
                if (in.readByte() == 0) {
                    vehicleId = null;
                } else {
                    vehicleId = in.readInt();
                }
                // The five doubles carry no presence byte, so after a round trip speed, mileage,
                // working hours, latitude and longitude are never null.
                speed = in.readDouble();
                totalMileage = in.readDouble();
                totalWorkingHours = in.readDouble();
                direction = in.readDouble();
                latitude = in.readDouble();
                longitude = in.readDouble();
                address = in.readString();
                if (in.readByte() == 0) {
                    streetSpeed = null;
                } else {
                    streetSpeed = in.readInt();
                }
                // vehicleStatus and recordDateTime come after streetSpeed here, as in
                // writeToParcel.
                vehicleStatus = in.readString();
                recordDateTime = in.readString();
                byte tmpIsOnline = in.readByte();
                isOnline = tmpIsOnline == 0 ? null : tmpIsOnline == 1;
                byte tmpEngineStatus = in.readByte();
                engineStatus = tmpEngineStatus == 0 ? null : tmpEngineStatus == 1;
            }


            public String getAddress() {
                return address;
            }

            public double getDirection() {
                return direction;
            }

            public Boolean getEngineStatus() {
                return engineStatus;
            }

            public Boolean getIsOnline() {
                return isOnline;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public Double getLatitude() {
                return latitude;
            }

            public Double getLongitude() {
                return longitude;
            }

            public String getRecordDateTime() {
                return recordDateTime;
            }

            public Double getSpeed() {
                return speed;
            }

            public Double getTotalMileage() {
                return totalMileage;
            }

            public String getVehicleStatus() {
                return vehicleStatus;
            }


            public void setAddress(String address) {
                this.address = address;
            }

            public void setDirection(double direction) {
                this.direction = direction;
            }

            public void setEngineStatus(Boolean engineStatus) {
                this.engineStatus = engineStatus;
            }

            public void setIsOnline(Boolean isOnline) {
                this.isOnline = isOnline;
            }

            public void setLatitude(Double latitude) {
                this.latitude = latitude;
            }

            public void setLongitude(Double longitude) {
                this.longitude = longitude;
            }

            public void setRecordDateTime(String recordDateTime) {
                this.recordDateTime = recordDateTime;
            }

            public void setSpeed(Double speed) {
                this.speed = speed;
            }

            public void setStreetSpeed(Integer streetSpeed) {
                this.streetSpeed = streetSpeed;
            }

            public void setTotalMileage(Double totalMileage) {
                this.totalMileage = totalMileage;
            }

            public void setTotalWorkingHours(Double totalWorkingHours) {
                this.totalWorkingHours = totalWorkingHours;
            }

            public void setVehicleId(Integer vehicleId) {
                this.vehicleId = vehicleId;
            }

            public void setVehicleStatus(String vehicleStatus) {
                this.vehicleStatus = vehicleStatus;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Presence byte for the nullable vehicleId: 0 alone for null, 1 plus the int
                // otherwise.
                if (vehicleId == null) {
                    dest.writeByte((byte) 0);
                } else {
                    dest.writeByte((byte) 1);
                    dest.writeInt(vehicleId);
                }
                // Each Double is unboxed for writeDouble, so speed, totalMileage,
                // totalWorkingHours, latitude and longitude must be non-null here or a
                // NullPointerException is thrown.
                dest.writeDouble(speed);
                dest.writeDouble(totalMileage);
                dest.writeDouble(totalWorkingHours);
                dest.writeDouble(direction);
                dest.writeDouble(latitude);
                dest.writeDouble(longitude);
                dest.writeString(address);
                // streetSpeed uses the same presence-byte scheme, so null survives the round trip.
                if (streetSpeed == null) {
                    dest.writeByte((byte) 0);
                } else {
                    dest.writeByte((byte) 1);
                    dest.writeInt(streetSpeed);
                }
                dest.writeString(vehicleStatus);
                dest.writeString(recordDateTime);
                // Tri-state bytes: 0 is null, 1 is true, 2 is false.
                dest.writeByte((byte) (isOnline == null ? 0 : isOnline ? 1 : 2));
                dest.writeByte((byte) (engineStatus == null ? 0 : engineStatus ? 1 : 2));
            }
        }

        /**
         * Copies a VehicleSnapshot's latest values into lastLocation and returns this VehicleModel
         * for chaining. The snapshot's latitude, longitude and speed arrive as strings and go
         * through Double.parseDouble, which throws NumberFormatException on text such as "abc" and
         * NullPointerException on null. The steps run in order, so if a parse throws,
         * recordDateTime, address and engineStatus already hold their new values while the rest
         * keep the old ones. direction, totalMileage, totalWorkingHours, streetSpeed and
         * vehicleStatus are never touched here.
         */
        public VehicleModel applyStatus(VehicleSnapshot status) {
            lastLocation.setRecordDateTime(status.getRecordDateTime());
            lastLocation.setAddress(status.getAddress());
            // The engine counts as on only for the exact string "1": "1" gives true, while "0",
            // null or any other text gives false; the constant comes first, so a null status
            // throws nothing.
            lastLocation.setEngineStatus(("1").equals(status.getEngineStatus()));
            lastLocation.setLatitude(Double.parseDouble(status.getLatitude()));
            lastLocation.setLongitude(Double.parseDouble(status.getLongitude()));
            lastLocation.setSpeed(Double.parseDouble(status.getSpeed()));
            // isOnline is the negation of isOffline: an offline snapshot stores false, any other
            // stores true, so this method never leaves it null.
            lastLocation.setIsOnline(!status.isOffline());
            return this;
        }

        /**
         * Changes only isOnline, by the same rule as applyStatus, leaving position, speed, address
         * and engine state as they were; lastLocation must be non-null here too.
         */
        public VehicleModel updateOnline(VehicleSnapshot status) {
            lastLocation.setIsOnline(!status.isOffline());
            return this;
        }
    }
}
