/*
 * Loads a per-model YAML table and answers lookups in both directions over it. Each row ties a
 * setting class's simple name to a REST parameter key and to a list of name/val pairs. A static
 * factory picks the folder, and the constructor maps the model to a file name through
 * MODEL_TO_FILE, opens the first location that works and falls back to GENERAL.yaml. SnakeYAML
 * fills RestSettings by field access, and every lookup then scans settings.getSettings() in file
 * order. toRestValue and toSupportSettingObjectName link a static field of a setting class to a
 * "val" string through the field's name.
 */
package com.velralio.camera.sdk.wireless.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.introspector.BeanAccess;

/**
 * 対応設定を定義したyamlファイルを読み込み、RestSettings クラスのインスタンスにマッピングする<br>
 * マッピングした内容を使い、対応設定クラスとRESTのパラメータを相互に変換する<br>
 * 
 * (RestSetting クラスで下記フィールドを定義してその内容でマッピングし、これを保持する一覧が RestSettings クラス)<br>
 * <ul>
 * <li>support_class :　対応設定クラス名</li>
 * <li>rest_key : パラメータ名 （RESTで取得して来るパラメータ名）</li>
 * <li>rest_value : 対応設定の値の一覧。インスタンス名（name）、RESTでのパラメータ値（val）</li>
 * </ul>
 * 
 */
class SupportSettingReader {

    static final private Logger LOG = LoggerFactory
            .getLogger(SupportSettingReader.class);

    /**
     * モデル名と設定ファイル名の対応関係を定義
     */
    private static Map<String, String> MODEL_TO_FILE = new HashMap<String, String>();
    static {
        // Keys are model names matched by exact string, and values are file names inside the
        // chosen folder. A model not listed here gets a null file name, which string concatenation
        // turns into a path ending in "/null".
        MODEL_TO_FILE.put("GR II", "GR II.yaml");
        MODEL_TO_FILE.put("PENTAX K-1", "PENTAX K1.yaml");
        MODEL_TO_FILE.put("PENTAX K-70", "PENTAX K70.yaml");
        MODEL_TO_FILE.put("PENTAX KP", "PENTAX KP.yaml");
        MODEL_TO_FILE.put("RICOH WG-M2", "WG-M2.yaml");
        // This entry reuses the file of an earlier entry, so both models read the same table.
        MODEL_TO_FILE.put("PENTAX K-1 Mark II", "PENTAX K1.yaml");
    }

    /**
     * Read from the same folder when no stream can be opened for the model's own file.
     */
    private static final String GENERAL = "GENERAL.yaml";

    /**
     * Set only by the constructor; every public lookup iterates its settings list.
     */
    private RestSettings settings;

    /**
     * The two factories differ only in the folder name, which becomes the directory prefix of
     * every path that initStream tries.
     */
    static SupportSettingReader createSupportSettingReaderForCaptureSetting(
            String model) {
        return new SupportSettingReader(model, "capture_setting");
    }

    static SupportSettingReader createSupportSettingReaderForCameraSetting(
            String model) {
        return new SupportSettingReader(model, "camera_setting");
    }

    /**
     * Tries three locations in order and returns the first stream that opens: the classpath
     * resource "folder/fileName", then that path relative to the working directory, then the same
     * path under a fixed subdirectory of the working directory. Returns null when all three fail.
     * The caller owns the returned stream and must close it.
     */
    private InputStream initStream(String fileName, String folder) {
        // クラスパス上のリソースを読み込むパターン
        InputStream inputStream = getClass().getClassLoader()
                .getResourceAsStream(
                        folder + "/" + fileName);
        if (inputStream != null) {
            return inputStream;
        }

        // カレントディレクトリからの相対パスで読み込むパターン
        String filePath = folder + "/" + fileName;
        try {
            return new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            // Only a warning, because one more location is still tried; the final failure below is
            // logged as an error.
            LOG.warn("Cannot read " + filePath);
        }

        // プロジェクトルート配下のricoh-camera-wireless-sdkから読み込むパターン
        String projectRoot = new File(".").getAbsoluteFile().getParent();
        // The absolute form of "." ends in "/.", so its parent is the working directory itself,
        // not the directory above it.
        filePath = projectRoot
                + "/ricoh-camera-wireless-sdk/" + folder + "/"
                + fileName;
        try {
            return new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            LOG.error("Cannot read " + filePath);
        }
        return null;
    }

    private SupportSettingReader(String model, String folder) {
        // The model's file is tried first in all three locations; GENERAL.yaml is tried only when
        // every one of those fails.
        InputStream in = initStream(MODEL_TO_FILE.get(model), folder);
        if (in == null) {
            // Modelに対するファイルが読めない場合の代替読み込み
            in = initStream(GENERAL, folder);
        }

        // Yamlオブジェクトの生成
        Yaml yaml = new Yaml();
        yaml.setBeanAccess(BeanAccess.FIELD); // yaml内変数とマッピングするクラス内変数指定方法をメソッドではなくて、フィールドにする（getter/setterの不要化）
        // With field access, YAML keys must match field names: a top-level settings list whose
        // items carry support_class, rest_key and rest_value.
        settings = yaml.loadAs(in, RestSettings.class);
        // A failed close is only logged; settings is already filled, so the reader is still
        // usable.
        try {
            in.close();
        } catch (IOException e) {
            LOG.warn("Cannot close " + folder, e);
        }
    }

    /**
     * サポートすべきSettingクラス名のリストを返す<br>
     * 
     * @return サポートすべきSettingクラス名のリスト
     */
    public List<String> getSupportSettingClassNames() {
        // Returns one entry per row in file order, so a class named in two rows appears twice.
        List<String> list = new ArrayList<>();
        for (RestSetting setting : settings.getSettings()) {
            list.add(setting.getSupport_class());
        }
        return list;
    }

    /**
     * サポートすべきSetting Instance 名のリストを返す<br>
     * 
     * @return サポートすべきSetting Instance 名のリスト
     */
    public List<String> getSupportSettingObjectNames(
            String supportSettingClassName) {
        List<String> list = new ArrayList<>();
        for (RestSetting setting : settings.getSettings()) {
            if (!setting.getSupport_class()
                    .equals(supportSettingClassName)) {
                continue;
            }
            if (setting.getRest_value() == null) {
                // クラスに対応する定義が存在しない場合、ループ継続に意味が無いので、終了
                break;
            }
            // A map without a "name" key adds null to the list. A class that matches no row gives
            // an empty list.
            for (Map<String, String> map : setting.getRest_value()) {
                list.add(map.get("name"));
            }
        }
        return list;
    }

    /**
     * 対応設定クラスを指定するとそれに符号するRestKeyを返す
     * 
     * @param supportSettingClass 対応設定
     * @return RestのKey。もしRestKeyが見つからない場合は、null を返す。
     */
    public String toRestKey(Class supportSettingClass) {
        // 設定のクラス名から設定を取得
        RestSetting setting = getRestSetting(supportSettingClass);
        if (setting == null) {
            return null;
        }
        return setting.getRest_key();
    }

    /**
     * RestKey を指定すると、それに対応する対応設定クラス名を返す
     * 
     * @param restKey RestKey
     * @return 対応設定クラス名。もし、対応設定クラス名がRestKeyに対応しない場合は、null を返す。
     */
    public String toSupportSettingClassName(String restKey) {
        // Matches rest_key by exact string equality in file order, so when two rows share a key,
        // the earlier row's class wins.
        for (RestSetting setting : settings.getSettings()) {
            if (setting.getRest_key().equals(restKey)) {
                return setting.getSupport_class();
            }
        }
        // RestKeyに対応する対応設定クラス名が見つからない
        return null;
    }

    /**
     * 対応設定クラスのインスタンスを、対応するRestKeyのValue値に変換する
     * 
     * @param supportSettingObject RestValueへ変換させたい対応設定クラスのインスタンス
     * @return 対応設定（クラスのインスタンス）に対応するRestKeyのValue値。もし、対応設定（クラスのインスタンス）に対応するRestKeyのValue値が存在しない場合は、null
     *         を返す。
     */
    public String toRestValue(Object supportSettingObject) {
        // 設定のクラス名から設定を取得
        RestSetting restSetting = getRestSetting(supportSettingObject.getClass());
        if (restSetting == null) {
            return null;
        }
        // リフレクションを使い、対応設定クラスのフィールド値に該当の値が存在しないかを繰り返し、該当フィールドを見つける
        for (Field f : supportSettingObject.getClass().getDeclaredFields()) {
            // Lets private static fields be read as well.
            f.setAccessible(true);
            Object obj = null;
            try {
                // An IllegalAccessException leaves obj null, so the field is skipped like an empty
                // one.
                obj = f.get(null);
            } catch (IllegalAccessException e1) {
                // 処理なし
            }
            if (obj == null) {
                continue;
            }
            // 該当フィールドでインスタンスが一致した時にRESTに送信するValue値を探す
            // Value値が存在しなかったら、nullを返す
            if (supportSettingObject.equals(obj)) {
                if (restSetting.getRest_value() == null) {
                    return null;
                }
                for (Map<String, String> map : restSetting.getRest_value()) {
                    String name = map.get("name");
                    if (name.equals(f.getName())) {
                        return map.get("val");
                    }
                }
            }
        }
        // 該当するフィールド、またはyamlファイルのrest_valueの「name」が見つからない
        return null;
    }

    /**
     * RESTのkey=value の関係から、保有する対応設定クラスのフィールド値で定義された、
     * 該当インスタンス値を持つフィールドの名前を返す処理
     * 
     * @param restKey RESTのkey
     * @param restValue RESTのvalue
     * @return restKeyの一部として該当になるフィールド値の名前。定義されていない場合は null
     */
    public String toSupportSettingObjectName(String restKey,
            String restValue) {
        // Only rows whose key matches are searched, and the first pair whose "val" equals
        // restValue gives the name. A matching row without rest_value ends the search with null,
        // even when later rows share the key.
        for (RestSetting setting : settings.getSettings()) {
            if (setting.getRest_key().equals(restKey)) {
                // 対応設定クラスフィールド値をRestKeyとRestValueの関係から探す
                if (setting.getRest_value() == null) {
                    return null;
                }
                for (Map<String, String> map : setting.getRest_value()) {
                    // The null check skips pairs that define only a name.
                    if (map.get("val") != null && map.get("val").equals(restValue)) {
                        return map.get("name");
                    }
                }
            }
        }
        // RestKeyとRestValueに該当する対応設定クラスフィールド値は定義されていない
        return null;
    }

    /**
     * 対応設定クラスから設定を取得
     * 
     * @param clazz 対応設定クラス
     * @return 設定。もし、設定が見つからない場合は、null を返す。
     */
    private RestSetting getRestSetting(Class clazz) {
        // Matching uses getSimpleName, so classes in different packages with the same simple name
        // resolve to the same row, and the first such row wins.
        String name = clazz.getSimpleName();
        for (RestSetting setting : settings.getSettings()) {
            if (setting.getSupport_class().equals(name)) {
                return setting;
            }
        }
        // 対応設定クラスに対応する設定が見つからない
        return null;
    }

    /**
     * Root object of the YAML document; settings stays null if the document has no settings key.
     */
    public static class RestSettings {
        public List<RestSetting> settings;

        public List<RestSetting> getSettings() {
            return settings;
        }

        public void setSettings(List<RestSetting> settings) {
            this.settings = settings;
        }
    }

    /**
     * One table row. Each rest_value map is read for "name" (a field name of the setting class)
     * and "val" (the string used on the REST side).
     */
    public static class RestSetting {

        public String support_class;

        public String rest_key;

        public List<Map<String, String>> rest_value;

        public String getSupport_class() {
            return support_class;
        }

        public void setSupport_class(String support_class) {
            this.support_class = support_class;
        }

        public String getRest_key() {
            return rest_key;
        }

        public void setRest_key(String rest_key) {
            this.rest_key = rest_key;
        }

        public List<Map<String, String>> getRest_value() {
            return rest_value;
        }

        public void setRest_value(List<Map<String, String>> rest_value) {
            this.rest_value = rest_value;
        }

    }
}
