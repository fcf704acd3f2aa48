// Stand-in for the city picker (com.lljjcoder): the picker's settings (the province shown first).
package com.lljjcoder.citywheel;

public class CityConfig {
    private final String province;

    private CityConfig(Builder b) {
        province = b.province;
    }

    public String getDefaultProvinceName() {
        return province;
    }

    public static class Builder {
        private String province;

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
