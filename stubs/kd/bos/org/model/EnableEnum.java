// Stand-in for the kd.bos platform: toString() is the stored value.
package kd.bos.org.model;

public enum EnableEnum {
    Enable("1"), Disable("0");

    private final String value;

    EnableEnum(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
