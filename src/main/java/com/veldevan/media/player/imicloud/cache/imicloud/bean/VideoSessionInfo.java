package com.veldevan.media.player.imicloud.cache.imicloud.bean;

import java.util.List;

/**
 * @apiNote 视频回看 信息
 */
public class VideoSessionInfo {
    private String token;
    private List<RowsBean> rows;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    public static class RowsBean {
        private String bucket;
        private int duration;
        private long endTime;

        private String videoPath;
        private String thumbPath;
        private String indexPath;
        private String videoKey;
        private String thumbKey;
        private String indexKey;

        private boolean move;
        private boolean humanShape;
        private boolean car;
        private boolean animal;
        private boolean goods;
        private boolean humanFace;
        private boolean cry;
        private boolean linger;
        private long startTime;

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public boolean isMove() {
            return move;
        }

        public void setMove(boolean move) {
            this.move = move;
        }

        public boolean isHumanShape() {
            return humanShape;
        }

        public void setHumanShape(boolean humanShape) {
            this.humanShape = humanShape;
        }

        public boolean isCar() {
            return car;
        }

        public void setCar(boolean car) {
            this.car = car;
        }

        public boolean isAnimal() {
            return animal;
        }

        public void setAnimal(boolean animal) {
            this.animal = animal;
        }

        public boolean isGoods() {
            return goods;
        }

        public void setGoods(boolean goods) {
            this.goods = goods;
        }

        public boolean isHumanFace() {
            return humanFace;
        }

        public void setHumanFace(boolean humanFace) {
            this.humanFace = humanFace;
        }

        public boolean isCry() {
            return cry;
        }

        public void setCry(boolean cry) {
            this.cry = cry;
        }

        public boolean isLinger() {
            return linger;
        }

        public void setLinger(boolean linger) {
            this.linger = linger;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public String getIndexPath() {
            return indexPath;
        }

        public void setIndexPath(String indexPath) {
            this.indexPath = indexPath;
        }

        public String getVideoKey() {
            return videoKey;
        }

        public void setVideoKey(String videoKey) {
            this.videoKey = videoKey;
        }

        public String getThumbKey() {
            return thumbKey;
        }

        public void setThumbKey(String thumbKey) {
            this.thumbKey = thumbKey;
        }

        public String getIndexKey() {
            return indexKey;
        }

        public void setIndexKey(String indexKey) {
            this.indexKey = indexKey;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
