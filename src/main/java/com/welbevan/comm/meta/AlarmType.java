/*
 * Enumerates thirteen alarm kinds, each holding a Chinese display label that both toString and
 * getName return.
 */
package com.welbevan.comm.meta;

public enum AlarmType {

    alarm1("过载"),
    alarm2("机油报警"),
    alarm3("输出短路"),
    alarm4("直流母线高"),
    alarm5("直流母线低"),
    alarm6("输出电压高"),
    alarm7("输出电压低"),
    alarm8("IGBT温度过高"),
    alarm9("15V过压"),
    alarm10("15V欠压"),
    alarm11("输出过流"),
    alarm12("串口通讯丢失"),
    alarm13("单片机温度过高");

    private String name;
    private AlarmType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
    public String getName() {
        return name;
    }
    /**
     * Changing the label mutates the shared enum constant, so every holder of that alarm sees the
     * new text.
     */
    public void setName(String name) {
        this.name = name;
    }
}
