/*
 * Typed wrapper over Glide's RequestOptions, so option chains keep returning GlideOptions instead
 * of the base type. Most static *Of factories start a fresh instance and apply one setting. The
 * transform and noAnimation factories build their instance once, store it in a static field and
 * return that same object afterwards. Those shared instances are autoClone'd, so a caller who
 * chains more settings onto them changes a copy, not the cached object. Every instance method
 * calls the RequestOptions method of the same name and casts the result back, which lets chains
 * like centerCrop().placeholder(id) run without casts.
 */
package com.priredex.android.custom;

import android.content.res.Resources.Theme;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;

public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * Lazily filled caches for the shared factory results; each stays null until its factory first
     * runs and is assigned only in that null case.
     */
    private static GlideOptions noTransformation4;
    private static GlideOptions noAnimation5;
    private static GlideOptions fitCenterTransform0;
    private static GlideOptions centerInsideTransform1;
    private static GlideOptions centerCropTransform2;
    private static GlideOptions circleCropTransform3;


    /**
     * Starts from RequestOptions defaults; every static factory below begins from this
     * constructor.
     */
    public GlideOptions() {
    }

    /**
     * Each *Of factory returns a new, unlocked instance that callers may keep changing directly.
     * Example: sizeMultiplierOf(0.5f) loads at half the target size; Glide rejects values outside
     * 0 to 1.
     */
    public static GlideOptions sizeMultiplierOf (float sizeMultiplier) {
        return (new GlideOptions()).sizeMultiplier(sizeMultiplier);
    }

    public static GlideOptions diskCacheStrategyOf (DiskCacheStrategy diskCacheStrategy){
        return (new GlideOptions()).diskCacheStrategy(diskCacheStrategy);
    }

    public static GlideOptions priorityOf (Priority priority){
        return (new GlideOptions()).priority(priority);
    }

    public static GlideOptions placeholderOf (Drawable drawable){
        return (new GlideOptions()).placeholder(drawable);
    }

    public static GlideOptions placeholderOf (int resourceId){
        return (new GlideOptions()).placeholder(resourceId);
    }

    public static GlideOptions errorOf (Drawable drawable){
        return (new GlideOptions()).error(drawable);
    }

    public static GlideOptions errorOf (int resourceId){
        return (new GlideOptions()).error(resourceId);
    }

    public static GlideOptions skipMemoryCacheOf (boolean flag){
        return (new GlideOptions()).skipMemoryCache(flag);
    }

    /**
     * width and height are target sizes in pixels; overrideOf(size) uses one value for both, so
     * overrideOf(200) equals overrideOf(200, 200).
     */
    public static GlideOptions overrideOf (int width, int height){
        return (new GlideOptions()).override(width, height);
    }

    public static GlideOptions overrideOf (int size){
        return (new GlideOptions()).override(size);
    }

    /**
     * The signature key becomes part of the cache key, so a changed signature makes Glide load
     * again instead of reusing a cached result.
     */
    public static GlideOptions signatureOf (com.bumptech.glide.load.Key signature){
        return (new GlideOptions()).signature(signature);
    }

    /**
     * The first call builds and caches the instance, and later calls return that same object.
     * autoClone makes any further chained change act on a clone, so the cached options stay fit
     * center for every caller.
     */
    public static GlideOptions fitCenterTransform(){
        if (fitCenterTransform0 == null){
            fitCenterTransform0 = (new GlideOptions()).fitCenter().autoClone();
        }

        return fitCenterTransform0;
    }

    public static GlideOptions centerInsideTransform(){
        if (centerInsideTransform1 == null){
            centerInsideTransform1 = (new GlideOptions()).centerInside().autoClone();
        }

        return centerInsideTransform1;
    }

    public static GlideOptions centerCropTransform(){
        if (centerCropTransform2 == null){
            centerCropTransform2 = (new GlideOptions()).centerCrop().autoClone();
        }

        return centerCropTransform2;
    }

    /**
     * Same lazy caching as fitCenterTransform; the cached options crop the image to a circle.
     */
    public static GlideOptions circleCropTransform(){
        if (circleCropTransform3 == null){
            circleCropTransform3 = (new GlideOptions()).circleCrop().autoClone();
        }

        return circleCropTransform3;
    }

    /**
     * Not cached: each transformation argument gets its own new instance.
     */
    public static GlideOptions bitmapTransform(Transformation<Bitmap> transformation){
        return (new GlideOptions()).transform(transformation);
    }

    /**
     * dontTransform removes any transformation; cached and autoClone'd like the other shared
     * factories.
     */
    public static GlideOptions noTransformation(){
        if (noTransformation4 == null){
            noTransformation4 = (new GlideOptions()).dontTransform().autoClone();
        }

        return noTransformation4;
    }

    /**
     * Sets one typed Option; the generic signature makes value match the option's type T at
     * compile time.
     */
    public static <T> GlideOptions option(Option<T> option, T value){
        return (new GlideOptions()).set(option, value);
    }

    public static GlideOptions decodeTypeOf(Class<?> clazz){
        return (new GlideOptions()).decode(clazz);
    }

    public static GlideOptions formatOf(DecodeFormat format){
        return (new GlideOptions()).format(format);
    }

    /**
     * frame is the time, in microseconds, of the video frame to decode.
     */
    public static GlideOptions frameOf(long value) {
        return (new GlideOptions()).frame(value);
    }

    public static GlideOptions downsampleOf(DownsampleStrategy strategy){
        return (new GlideOptions()).downsample(strategy);
    }

    /**
     * timeout is in milliseconds and applies to fetching the source.
     */
    public static GlideOptions timeoutOf(int value){
        return (new GlideOptions()).timeout(value);
    }

    /**
     * encodeQuality is the 0 to 100 compression quality used when a bitmap is written to the disk
     * cache.
     */
    public static GlideOptions encodeQualityOf(int value){
        return (new GlideOptions()).encodeQuality(value);
    }

    public static GlideOptions encodeFormatOf(CompressFormat format){
        return (new GlideOptions()).encodeFormat(format);
    }

    /**
     * Cached like the transform factories; the shared options turn off the transition animation on
     * load.
     */
    public static GlideOptions noAnimation (){

        if (noAnimation5 == null){
            noAnimation5 = (new GlideOptions()).dontAnimate().autoClone();
        }

        return noAnimation5;
    }

    /**
     * Each override returns the base method's result cast to GlideOptions. The cast holds because
     * the base returns this instance or a clone of it, and a clone keeps the runtime class.
     */
    @NonNull
    @CheckResult
    public final GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions)super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    public final GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideOptions)super.useUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * With flag true, the load is served only from the memory or disk caches and fails rather than
     * fetching the source.
     */
    @NonNull
    @CheckResult
    public final GlideOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideOptions)super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @CheckResult
    public final GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions)super.diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    public final GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions)super.priority(priority);
    }

    @NonNull
    @CheckResult
    public final GlideOptions placeholder(@Nullable Drawable drawable) {
        return (GlideOptions)super.placeholder(drawable);
    }

    @NonNull
    @CheckResult
    public final GlideOptions placeholder(@DrawableRes int resourceId) {
        return (GlideOptions)super.placeholder(resourceId);
    }

    /**
     * fallback is shown when the model is null, while error is shown when a load fails.
     */
    @NonNull
    @CheckResult
    public final GlideOptions fallback(@Nullable Drawable drawable) {
        return (GlideOptions)super.fallback(drawable);
    }

    @NonNull
    @CheckResult
    public final GlideOptions fallback(@DrawableRes int resourceId) {
        return (GlideOptions)super.fallback(resourceId);
    }

    @NonNull
    @CheckResult
    public final GlideOptions error(@Nullable Drawable drawable) {
        return (GlideOptions)super.error(drawable);
    }

    @NonNull
    @CheckResult
    public final GlideOptions error(@DrawableRes int resourceId) {
        return (GlideOptions)super.error(resourceId);
    }

    @NonNull
    @CheckResult
    public final GlideOptions theme(@Nullable Theme theme) {
        return (GlideOptions)super.theme(theme);
    }

    @NonNull
    @CheckResult
    public final GlideOptions skipMemoryCache(boolean flag) {
        return (GlideOptions)super.skipMemoryCache(flag);
    }

    @NonNull
    @CheckResult
    public final GlideOptions override(int width, int height) {
        return (GlideOptions)super.override(width, height);
    }

    @NonNull
    @CheckResult
    public final GlideOptions override(int size) {
        return (GlideOptions)super.override(size);
    }

    @NonNull
    @CheckResult
    public final GlideOptions signature(@NonNull com.bumptech.glide.load.Key signature) {
        return (GlideOptions)super.signature(signature);
    }

    /**
     * Returns a copy that is neither locked nor auto-cloning, so it can be changed even when this
     * instance is locked.
     */
    @NonNull
    @CheckResult
    public final GlideOptions clone() {
        return (GlideOptions)super.clone();
    }

    @NonNull
    @CheckResult
    public final <T> GlideOptions set(@NonNull Option<T> option, @NonNull T value) {
        return (GlideOptions)super.set(option, value);
    }

    @NonNull
    @CheckResult
    public final GlideOptions decode(@NonNull Class<?> clazz) {
        return (GlideOptions)super.decode(clazz);
    }

    @NonNull
    @CheckResult
    public final GlideOptions encodeFormat(@NonNull CompressFormat format) {
        return (GlideOptions)super.encodeFormat(format);
    }

    @NonNull
    @CheckResult
    public final GlideOptions encodeQuality(int value) {
        return (GlideOptions)super.encodeQuality(value);
    }

    @NonNull
    @CheckResult
    public final GlideOptions frame(long value) {
        return (GlideOptions)super.frame(value);
    }

    @NonNull
    @CheckResult
    public final GlideOptions format(@NonNull DecodeFormat format) {
        return (GlideOptions)super.format(format);
    }

    @NonNull
    @CheckResult
    public final GlideOptions disallowHardwareConfig() {
        return (GlideOptions)super.disallowHardwareConfig();
    }

    @NonNull
    @CheckResult
    public final GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions)super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    public final GlideOptions timeout(int value) {
        return (GlideOptions)super.timeout(value);
    }

    /**
     * optional variants skip resource types Glide cannot transform, while the plain variants throw
     * for such types.
     */
    @NonNull
    @CheckResult
    public final GlideOptions optionalCenterCrop() {
        return (GlideOptions)super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    public final GlideOptions centerCrop() {
        return (GlideOptions)super.centerCrop();
    }

    @NonNull
    @CheckResult
    public final GlideOptions optionalFitCenter() {
        return (GlideOptions)super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    public final GlideOptions fitCenter() {
        return (GlideOptions)super.fitCenter();
    }

    @NonNull
    @CheckResult
    public final GlideOptions optionalCenterInside() {
        return (GlideOptions)super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    public final GlideOptions centerInside() {
        return (GlideOptions)super.centerInside();
    }

    @NonNull
    @CheckResult
    public final GlideOptions optionalCircleCrop() {
        return (GlideOptions)super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    public final GlideOptions circleCrop() {
        return (GlideOptions)super.circleCrop();
    }

    @NonNull
    @CheckResult
    public final GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions)super.transform(transformation);
    }

    /**
     * The given transformations are combined into one and applied in the order passed.
     */
    @SafeVarargs
    @NonNull
    @CheckResult
    public final GlideOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions)super.transforms(transformations);
    }

    @NonNull
    @CheckResult
    public final GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions)super.optionalTransform(transformation);
    }

    @NonNull
    @CheckResult
    public final <T> GlideOptions optionalTransform(@NonNull Class<T> clazz, @NonNull Transformation<T> transformation) {
        return (GlideOptions)super.optionalTransform(clazz, transformation);
    }

    @NonNull
    @CheckResult
    public final <T> GlideOptions transform(@NonNull Class<T> clazz, @NonNull Transformation<T> transformation) {
        return (GlideOptions)super.transform(clazz, transformation);
    }

    @NonNull
    @CheckResult
    public final GlideOptions dontTransform() {
        return (GlideOptions)super.dontTransform();
    }

    @NonNull
    @CheckResult
    public final GlideOptions dontAnimate() {
        return (GlideOptions)super.dontAnimate();
    }

    /**
     * Copies onto this instance the settings that options has set explicitly; those values replace
     * the ones here.
     */
    @NonNull
    @CheckResult
    public final GlideOptions apply(@NonNull RequestOptions options) {
        return (GlideOptions)super.apply(options);
    }

    /**
     * After lock, Glide throws on any further change to this instance.
     */
    @NonNull
    public final GlideOptions lock() {
        return (GlideOptions)super.lock();
    }

    /**
     * Locks the instance, but later changes work on an automatic clone instead of throwing; the
     * shared static factories rely on this.
     */
    @NonNull
    public final GlideOptions autoClone() {
        return (GlideOptions)super.autoClone();
    }
}
