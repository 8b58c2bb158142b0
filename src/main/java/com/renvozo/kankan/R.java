package com.renvozo.kankan;

/**
 * 资源索引类, Android的工程初始化之后该索引类会自动生成和更新. 可以通过它来索引在res目录下面资源文件.
 */
public final class R {
}
