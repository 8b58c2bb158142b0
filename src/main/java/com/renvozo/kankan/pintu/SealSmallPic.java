package com.renvozo.kankan.pintu;

import java.io.Serializable;

/**
 * 不要轻易变更类名，否则将无法读取过去保存的序列化内容！
 */
public class SealSmallPic implements Serializable {
}
