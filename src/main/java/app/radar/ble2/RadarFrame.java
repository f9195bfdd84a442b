package app.radar.ble2;

public final class RadarFrame
{
    /** 标识 */
    public byte type;
    /** 状态 */
    public byte status;
    /** 数值 */
    public int value;

    /** 扩展数据 */
    public byte[] payload;
    /** 扩展数值 */
    public byte[] extra;
}
