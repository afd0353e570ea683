/*
 * Chooses which of the three configuration sets a reader reads.
 */
package rego.printlib.config;

/**
 * 配置文件选择：命令、打印机配置、页模式命令
 */
public enum PrintTarget {
	PT_COMMAND,
	PT_CONFIG,
	PT_PAGEMODE
}
