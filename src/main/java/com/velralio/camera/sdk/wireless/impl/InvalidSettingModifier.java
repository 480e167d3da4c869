/*
 * Filters and adjusts setting values reported by a camera before they reach callers, based on the
 * connected camera's model string and, for most rules, its current exposure mode. The constructor
 * fills three lists: deletion checkers for capture settings, deletion checkers for device
 * settings, and value replacers for capture settings. The two deleteFromAvailableSettings
 * overloads walk a setting's list of available values and drop each value that any checker in the
 * matching list flags. replaceSettingForGet runs every replacer over a single setting in place.
 * All checkers share the ImplCameraDevice passed in and query its state on every call, so results
 * follow the camera's state at the moment of filtering.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.setting.camera.CameraDeviceSetting;
import com.velralio.camera.sdk.wireless.api.setting.camera.Channel;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;
import com.velralio.camera.sdk.wireless.api.setting.capture.CustomImage;
import com.velralio.camera.sdk.wireless.api.setting.capture.DigitalFilter;
import com.velralio.camera.sdk.wireless.api.setting.capture.ExposureCompensation;
import com.velralio.camera.sdk.wireless.api.setting.capture.ISO;
import com.velralio.camera.sdk.wireless.api.setting.capture.MovieCaptureFormat;
import com.velralio.camera.sdk.wireless.api.setting.capture.WhiteBalance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * デフォルトの無効設定値を修正するクラスです。
 */
class InvalidSettingModifier {
    /** setting に対象となる無効設定値を削除する Checker クラス */
    private abstract class DeleteChecker<T>{
        /**
         * Returns true when the given value must be removed from an available-settings list; the
         * capture checkers first test the exact class and return false for any other type, so
         * every checker can safely be offered every value.
         */
        abstract boolean shouldDelete(T setting);
    }
    /** 設定値を置き換える Replacer */
    private abstract class ValueReplacer<T>{
        /**
         * Rewrites the current value of the given setting in place rather than returning a new
         * one; settings an implementation does not handle are left untouched.
         */
        abstract void replace(T setting);
    }
    
    //CaptureSettingに対するチェッカー
    private List<DeleteChecker<CaptureSetting> > checkList4CaptureSetting;
    //CameraDeviceSettingに対するチェッカー
    private List<DeleteChecker<CameraDeviceSetting> > checkList4CameraDeviceSetting;
    //CaptureSettingに対する値の置き換え
    private List<ValueReplacer<CaptureSetting> > replaceList4CaptureSetting;

    /**
     * Source of the model name and current exposure mode that the inner checker and replacer
     * classes read on every call; set once by the constructor.
     */
    private ImplCameraDevice camera = null;
    
    /**
     * Each list is built once here. A value is removed when at least one checker in its list says
     * so, so the order of checkers only changes which one is consulted first, not the outcome.
     */
    InvalidSettingModifier( ImplCameraDevice camera ){
        this.camera = camera;
        
        //ここに必要チェック項目を追加する。
        checkList4CaptureSetting = new ArrayList<DeleteChecker<CaptureSetting>>();
        checkList4CaptureSetting.add(new Issue63Checker());
        checkList4CaptureSetting.add(new Issue64Checker());
        checkList4CaptureSetting.add(new Issue65Checker());
        checkList4CaptureSetting.add(new Issue66Checker());
        checkList4CaptureSetting.add(new Issue69Checker());
        checkList4CaptureSetting.add(new Issue70Checker());
        checkList4CaptureSetting.add(new Issue71Checker());
        checkList4CaptureSetting.add(new Issue95Checker());

        checkList4CameraDeviceSetting = new ArrayList<DeleteChecker<CameraDeviceSetting> >();
        checkList4CameraDeviceSetting.add(new Issue40Checker());
        
        replaceList4CaptureSetting = new ArrayList<ValueReplacer<CaptureSetting> >();
        replaceList4CaptureSetting.add( new Issue23Replacer() );
    }
    
    //CaptureSettingに対して有効となるAvailableSettingsの削除を行う
    void deleteFromAvailableSettings(CaptureSetting setting) {
            // Removal goes through the iterator so the available-settings list can shrink while it
            // is walked; that list must support remove, otherwise Iterator.remove throws
            // UnsupportedOperationException.
            Iterator<CaptureSetting> iterator = setting.getAvailableSettings().iterator();
        while(iterator.hasNext()){
            CaptureSetting availableSetting = iterator.next();
            DeleteChecker<CaptureSetting> checker;
            Iterator<DeleteChecker<CaptureSetting> > checkerIterator = checkList4CaptureSetting.iterator();
            while(checkerIterator.hasNext()){
                checker = checkerIterator.next();
                // The break stops asking further checkers about a value that is already gone; a
                // second iterator.remove for the same element would throw IllegalStateException.
                if(checker.shouldDelete(availableSetting)){
                    iterator.remove();
                    break;
                }
            }
        }
    }
    //CameraDeviceSettingに対して有効となるAvailableSettingsの削除を行う
    void deleteFromAvailableSettings(CameraDeviceSetting setting){
        // Same walk as the CaptureSetting overload, but against the device-setting checkers; with
        // the single checker registered in the constructor, the only value ever removed is
        // Channel.N0.
        Iterator<CameraDeviceSetting> iterator = setting.getAvailableSettings().iterator();
        while(iterator.hasNext()){
            CameraDeviceSetting availableSetting = iterator.next();
            DeleteChecker<CameraDeviceSetting> checker;
            Iterator<DeleteChecker<CameraDeviceSetting> > checkerIterator = checkList4CameraDeviceSetting.iterator();
            while(checkerIterator.hasNext()){
                checker = checkerIterator.next();
                if(checker.shouldDelete(availableSetting)){
                    iterator.remove();
                    break;
                }
            }
        }
    }
    
    /**
     * Applies every registered replacer to the one setting passed in, in list order; unlike the
     * deletion methods it changes the setting's current value rather than its list of available
     * values.
     */
    void replaceSettingForGet( CaptureSetting setting ){
        Iterator<ValueReplacer<CaptureSetting> > iter = replaceList4CaptureSetting.iterator();
        while( iter.hasNext() ){
            iter.next().replace( setting );
        }
    }

//以下にDeleteChecker,ValueReplacerを実装したクラスを追加する。
    private class Issue23Replacer extends ValueReplacer<CaptureSetting>{
        @Override
        void replace(CaptureSetting setting) {
            // Only three exact model strings take part; for any other model the method returns
            // before the value is examined.
            String cameraName = camera.getModel();
            if(!"PENTAX K-1".equals(cameraName)
                    &&  !"PENTAX K-1 Mark II".equals(cameraName)
                    && !"PENTAX K-70".equals(cameraName)){
                return;
            }
            // The else-if makes this a single swap per call: a setting holding HD50P ends with
            // HD60P's value and the HD60P branch is not reached, so one call turns 50p into 60p
            // and 60p into 50p.
            if(MovieCaptureFormat.HD50P.equals(setting)){
                CaptureSettingAccessor.getDefault().setValue( setting,  MovieCaptureFormat.HD60P.getValue());
            }else if(MovieCaptureFormat.HD60P.equals(setting)){
                CaptureSettingAccessor.getDefault().setValue( setting,  MovieCaptureFormat.HD50P.getValue());
            }
        }
    }
    
    /** ExposureCompensationの無効設定値削除Checker */
    private class Issue63Checker extends DeleteChecker<CaptureSetting>{
        @Override
        boolean shouldDelete(CaptureSetting setting){
            // The exact-class comparison means only values whose runtime class is
            // ExposureCompensation itself are considered, not subclasses; the other capture
            // checkers use the same pattern.
            if(!ExposureCompensation.class.equals(setting.getClass())){
                return false;
            }
            String cameraName = camera.getModel();
            if(!"GR II".equals(cameraName) ){
                return false;
            }
            // The exposure mode is read from the camera on each call. For this one model in mode
            // M, every compensation value except EC0_0 is removed, leaving 0.0 as the only choice.
            ExposureMode exposureMode = (ExposureMode) camera.getSetting(new ExposureMode() );
            //GR2のMモード
            if(ExposureMode.M.equals(exposureMode)){
                if(ExposureCompensation.EC0_0.equals(setting)) {
                    return false;
                }
                return true;
            }
            return false;
        }
    }
    
    /** CustomImageの無効設定値削除Checker */
    private class Issue64Checker extends DeleteChecker<CaptureSetting>{
        @Override
        boolean shouldDelete(CaptureSetting setting){
            if(!CustomImage.class.equals(setting.getClass())){
                return false;
            }
            String cameraName = camera.getModel();
            if(!"GR II".equals(cameraName) ){
                return false;
            }
            // In MOVIE mode seven named CustomImage values are removed, and in AUTO mode only
            // SHIFT_CROP is removed; any other mode keeps every value.
            ExposureMode exposureMode = (ExposureMode) camera.getSetting(new ExposureMode() );
            //GR2のMovieモード
            if(ExposureMode.MOVIE.equals(exposureMode)){
                if(CustomImage.BLACK_AND_WHITE_HI_CONTRAST.equals(setting)) { 
                    return true;
                }
                if(CustomImage.MINIATURIZE.equals(setting)) { 
                    return true;
                }
                if(CustomImage.HIGH_KEY.equals(setting)) { 
                    return true;
                }
                if(CustomImage.SHIFT_CROP.equals(setting)) { 
                    return true;
                }
                if(CustomImage.BRILLIANCE.equals(setting)) { 
                    return true;
                }
                if(CustomImage.HDR_TONE.equals(setting)) { 
                    return true;
                }
                if(CustomImage.CLARITY.equals(setting)) {
                    return true;
                }
            }
            //GR2のAutoモード
            if(ExposureMode.AUTO.equals(exposureMode)){
                if(CustomImage.SHIFT_CROP.equals(setting)) { 
                    return true;
                }
            }
            return false;
        }
    }
    
    /** ISOの無効設定値削除Checker */
    private class Issue65Checker extends DeleteChecker<CaptureSetting>{
        @Override
        boolean shouldDelete(CaptureSetting setting){
            if(!ISO.class.equals(setting.getClass())){
                return false;
            }
            String cameraName = camera.getModel();
            if(!"GR II".equals(cameraName) ){
                return false;
            }
            // With this model in MOVIE mode, the ISO list is reduced to ISO.AUTO alone.
            ExposureMode exposureMode = (ExposureMode) camera.getSetting(new ExposureMode() );
            //GR2のMovieモード
            if(ExposureMode.MOVIE.equals(exposureMode)){
                if(ISO.AUTO.equals(setting)) {
                    return false;
                }
                return true;
            }
            return false;
        }
    }
    
    /** WhiteBalanceの無効設定値削除Checker */
    private class Issue66Checker extends DeleteChecker<CaptureSetting>{
        @Override
        boolean shouldDelete(CaptureSetting setting){
            if(!WhiteBalance.class.equals(setting.getClass())){
                return false;
            }
            String cameraName = camera.getModel();
            if(!"GR II".equals(cameraName) ){
                return false;
            }
            // Only MULTI_AUTO is removed, and only in MOVIE mode; the checker for AUTO mode
            // further down keeps MULTI_AUTO and removes everything else instead.
            ExposureMode exposureMode = (ExposureMode) camera.getSetting(new ExposureMode() );
            //GR2のMovieモード
            if(ExposureMode.MOVIE.equals(exposureMode)){
                if(WhiteBalance.MULTI_AUTO.equals(setting)) {
                    return true;
                }
            }
            return false;
        }
    }
    
    /** ISOの無効設定値削除Checker */
    private class Issue69Checker extends DeleteChecker<CaptureSetting>{
        @Override
        boolean shouldDelete(CaptureSetting setting){
            if(!ISO.class.equals(setting.getClass())){
                return false;
            }
            String cameraName = camera.getModel();
            if(!"GR II".equals(cameraName) ){
                return false;
            }
            // In AUTO mode every ISO value except AUTO_HI is deleted. Together with the MOVIE rule
            // above, each of those two modes keeps exactly one ISO value.
            ExposureMode exposureMode = (ExposureMode) camera.getSetting(new ExposureMode() );
            //GR2のAutoモード
            if(ExposureMode.AUTO.equals(exposureMode)){
                if(ISO.AUTO_HI.equals(setting)) {
                    return false;
                }
                return true;
            }
            return false;
        }
    }

    /** WhiteBalanceの無効設定値削除Checker */
    private class Issue70Checker extends DeleteChecker<CaptureSetting>{
        @Override
        boolean shouldDelete(CaptureSetting setting){
            if(!WhiteBalance.class.equals(setting.getClass())){
                return false;
            }
            String cameraName = camera.getModel();
            if(!"GR II".equals(cameraName) ){
                return false;
            }
            // In AUTO mode the white balance list shrinks to MULTI_AUTO alone, the reverse of the
            // MOVIE rule in the previous checker.
            ExposureMode exposureMode = (ExposureMode) camera.getSetting(new ExposureMode() );
            //GR2のAutoモード
            if(ExposureMode.AUTO.equals(exposureMode)){
                if(WhiteBalance.MULTI_AUTO.equals(setting)) {
                    return false;
                }
                return true;
            }
            return false;
        }
    }
    
    /** CustomImageの無効設定値削除Checker */
    private class Issue71Checker extends DeleteChecker<CaptureSetting>{
        @Override
        boolean shouldDelete(CaptureSetting setting){
            if(!CustomImage.class.equals(setting.getClass())){
                return false;
            }
            // For the same three model strings the replacer checks, AUTO and FLAT are removed
            // whatever the exposure mode.
            String cameraName = camera.getModel();
            if(!"PENTAX K-1".equals(cameraName)
                    &&  !"PENTAX K-1 Mark II".equals(cameraName)
                    && !"PENTAX K-70".equals(cameraName)){
                return false;
            }
            if(CustomImage.AUTO.equals(setting) || CustomImage.FLAT.equals(setting)){
                return true;
            }
            return false;
        }
    }

    /** DigitalFilterの無効設定値削除Checker */
    private class Issue95Checker extends DeleteChecker<CaptureSetting>{
        @Override
        boolean shouldDelete(CaptureSetting setting){
            if(!DigitalFilter.class.equals(setting.getClass())){
                return false;
            }
            // Rules are tried in order and the first match decides. For example, the first listed
            // model with HDR_ADVANCED loses that filter in any mode. The same model in a mode
            // other than B or X keeps every filter, while in B or X it falls through and loses all
            // five HDR filters. A model named in none of the rules always reaches the final HDR
            // checks, so its HDR filters are removed in every mode.
            String cameraName = camera.getModel();
            ExposureMode exposureMode = (ExposureMode) camera.getSetting(new ExposureMode() );
            //K-1、その他
            if("PENTAX K-1".equals(cameraName) 
                    && DigitalFilter.HDR_ADVANCED.equals(setting)) { 
                return true;
            }
            if("PENTAX K-1 Mark II".equals(cameraName) 
                    && DigitalFilter.HDR_ADVANCED.equals(setting)) { 
                return true;
            }
            // The two HDR_ADVANCED rules must stay before these early returns, otherwise that
            // filter would be kept in ordinary modes.
            if("PENTAX K-1".equals(cameraName) 
                    && !ExposureMode.B.equals(exposureMode) 
                    && !ExposureMode.X.equals(exposureMode)) {
                return false;
            }
            if("PENTAX K-1 Mark II".equals(cameraName) 
                    && !ExposureMode.B.equals(exposureMode) 
                    && !ExposureMode.X.equals(exposureMode)) {
                return false;
            }
            // These two models keep their filters in every mode except B; unlike the previous two
            // models, mode X does not protect them.
            if("PENTAX KP".equals(cameraName) 
                    && !ExposureMode.B.equals(exposureMode)) {
                return false;
            }
            if("PENTAX K-70".equals(cameraName) 
                    && !ExposureMode.B.equals(exposureMode)) {
                return false;
            }
            //上記以外の場合はHDR系のフィルタを削除
            if(DigitalFilter.HDR_AUTO.equals(setting)) { 
                return true;
            }
            if(DigitalFilter.HDR_TYPE.equals(setting)) { 
                return true;
            }
            if(DigitalFilter.HDR_TYPE2.equals(setting)) { 
                return true;
            }
            if(DigitalFilter.HDR_TYPE3.equals(setting)) { 
                return true;
            }
            if(DigitalFilter.HDR_ADVANCED.equals(setting)) { 
                return true;
            }
            return false;
        }
    }
    
    /** CameraDeviceSettingの無効設定値削除Checker */
    private class Issue40Checker extends DeleteChecker<CameraDeviceSetting>{
        @Override
        boolean shouldDelete(CameraDeviceSetting setting){
            // Applied to every device-setting value, regardless of camera model or mode.
            if(Channel.N0.equals(setting)) {
                return true;
            }
            return false;
        }
    }
}
//End of File
