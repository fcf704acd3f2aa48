// Stand-in for the city picker (com.lljjcoder): its province / city / district data, a small sample.
// One province a line: province|city:district,district,...|city:...
package com.lljjcoder.citywheel;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

public final class CityData {
    /**
     * Twelve provinces with a few cities each are all the data here, while the real picker loads
     * province, city and district data for the whole country.
     */
    private static final String DATA = ""
            + "北京市|北京市:东城区,西城区,朝阳区,海淀区,丰台区,石景山区,通州区,昌平区\n"
            + "天津市|天津市:和平区,河西区,南开区,河北区,滨海新区\n"
            + "上海市|上海市:黄浦区,徐汇区,长宁区,静安区,普陀区,浦东新区,闵行区\n"
            + "重庆市|重庆市:渝中区,江北区,沙坪坝区,九龙坡区,南岸区,渝北区\n"
            + "广东省|广州市:越秀区,荔湾区,海珠区,天河区,白云区,番禺区|深圳市:福田区,罗湖区,南山区,宝安区,龙岗区|珠海市:香洲区,斗门区,金湾区\n"
            + "浙江省|杭州市:上城区,拱墅区,西湖区,滨江区,萧山区,余杭区|宁波市:海曙区,江北区,北仑区,鄞州区|温州市:鹿城区,龙湾区,瓯海区\n"
            + "江苏省|南京市:玄武区,秦淮区,建邺区,鼓楼区,江宁区|苏州市:姑苏区,虎丘区,吴中区,相城区,吴江区\n"
            + "四川省|成都市:锦江区,青羊区,金牛区,武侯区,成华区|绵阳市:涪城区,游仙区,安州区\n"
            + "云南省|昆明市:五华区,盘龙区,官渡区,西山区|大理白族自治州:大理市,祥云县,宾川县,洱源县|丽江市:古城区,玉龙纳西族自治县\n"
            + "海南省|海口市:秀英区,龙华区,琼山区,美兰区|三亚市:海棠区,吉阳区,天涯区,崖州区\n"
            + "陕西省|西安市:新城区,碑林区,莲湖区,雁塔区,未央区|咸阳市:秦都区,渭城区\n"
            + "香港特别行政区|香港:中西区,湾仔区,东区,南区,油尖旺区,深水埗区\n";

    private static List<ProvinceBean> provinces;

    private CityData() {
    }

    public static synchronized List<ProvinceBean> provinces() {
        if (provinces != null) return provinces;
        provinces = new ArrayList<>();
        for (String line : DATA.split("\n")) {
            String[] parts = line.split("\\|");
            List<CityBean> cities = new ArrayList<>();
            for (int i = 1; i < parts.length; i++) {
                String[] city = parts[i].split(":");
                List<DistrictBean> districts = new ArrayList<>();
                for (String d : city[1].split(",")) districts.add(new DistrictBean(d));
                cities.add(new CityBean(city[0], districts));
            }
            provinces.add(new ProvinceBean(parts[0], cities));
        }
        return provinces;
    }
}
