/*
 * Loads one task definition from a binary task file and holds its fields. load reads a short task
 * count, finds the task's 4-byte offset in an index table and moves the reader to that offset. It
 * then hands the reader to readFrom, which parses the record fields in a fixed order. dump prints
 * the fields, and clear drops the string and array references.
 */
package app.core.task;

import java.io.IOException;

import app.util.DataReader;

class TaskData {
    public int taskId;
    public String title;        // 任务标题
    public String description;  // 任务描述
    public byte taskType;
    /**
     * The layout depends on taskType. Types 0 and 1 store pairs of (short value, unsigned byte
     * value), so the length is twice the pair count. Type 3 stores five values. For any other type
     * readFrom leaves this array untouched.
     */
    public short[] taskPara;
    public String awardName;    // 奖励描述
    public short prize;
    public String scriptName;   // 任务脚本

    public short finishNpcId;
    public byte finishNpcSubId;

    public short finishNpcExValue;

    public byte value0;
    public byte value1;

    public void dump() {
        System.out.println("MID:" + this.taskId);
        System.out.println(this.title);
        System.out.println(this.description);
        System.out.println(this.awardName);
        System.out.println("prize:" + this.prize);
        System.out.println("mScriptName:" + this.scriptName);
        System.out.println("mTaskType:" + this.taskType);
        System.out.println("mFinishNpcId:" + this.finishNpcId);
        System.out.println("mFinishNpcSubId:" + this.finishNpcSubId);
        System.out.println("mFinishNpcExValue:" + this.finishNpcExValue);
        System.out.println("mValue0:" + this.value0);
        System.out.println("mValue1:" + this.value1);
        if (this.taskPara == null) {
            System.out.println("mTaskPara:null");
        } else {
            // Prints length / 2 as the pair count, matching the paired layout used for types 0 and
            // 1.
            System.out.print("mTaskPara:" + (this.taskPara.length / 2) + " ");

            for (int i = 0; i < this.taskPara.length; i++) {
                System.out.print(this.taskPara[i] + " ");

            }
            System.out.println();
        }
    }

    /**
     * Only the reference fields are nulled; the id, type and numeric fields keep their values.
     */
    public void clear() {

        if (this.title != null) {
            this.title = null;
        }
        if (this.description != null) {
            this.description = null;
        }
        if (this.taskPara != null) {
            this.taskPara = null;
        }
        if (this.awardName != null) {
            this.awardName = null;
        }
        if (this.scriptName != null) {
            this.scriptName = null;
        }
    }

    public TaskData() {
    }

    public void readFrom(DataReader dr, int taskid) throws IOException {

        this.title = dr.readString();
        System.out.println(this.title);
        this.taskType = (byte) dr.readUnsignedByte();
        System.out.println(this.taskType);
        this.finishNpcId = dr.readShort();
        System.out.println(this.taskType);
        this.finishNpcSubId = (byte) dr.readUnsignedByte();
        System.out.println(this.taskType);
        this.finishNpcExValue = dr.readShort();
        System.out.println("mFinishNpcExValue" + this.finishNpcExValue);
        this.scriptName = dr.readString();
        System.out.println(this.scriptName);


        // A script name of exactly "n" is stored as null.
        if (this.scriptName.equals("n")) {
            this.scriptName = null;
        }

        this.description = dr.readString();

        // The award text is not read from the record; it is set to "none" for every task.
        this.awardName = "none";

        this.value0 = (byte) dr.readUnsignedByte();
        this.value1 = (byte) dr.readUnsignedByte();
        //下面是一些任务类型指定的参数
        int targetCount = 0;
        if (this.taskType == 0 || this.taskType == 1) {
            targetCount = dr.readUnsignedByte();
            // Each target is a short followed by an unsigned byte; e.g. targetCount 2 gives a
            // 4-element array [s0, b0, s1, b1].
            this.taskPara = new short[targetCount * 2];

            for (int j = 0; j < targetCount; j++) {
                this.taskPara[j * 2] = dr.readShort();
                this.taskPara[j * 2 + 1] = (short) dr.readUnsignedByte();
            }
        } else if (this.taskType == 3) {

            this.taskPara = new short[5];
            this.taskPara[0] = (short) dr.readUnsignedByte();
            this.taskPara[1] = (short) dr.readUnsignedByte();
            this.taskPara[2] = dr.readShort();
            this.taskPara[3] = dr.readShort();
            this.taskPara[4] = (short) dr.readUnsignedByte();

        }
    }

    public void load(String fileName, int id) throws Exception {
        this.taskId = id;
        System.out.println(fileName + " " + id);
        DataReader dr = new DataReader(fileName);
        short taskCount = dr.readShort();
        System.out.println("tcnt:" + taskCount);

        // 跳过任务索引
        dr.skip(4 * id);

        // Index entries are 4 bytes each, so skipping 4 * id lands on this task's entry, whose int
        // is an offset counted from the start of the file.
        int offset = dr.readInt();
        System.out.println("toff:" + offset);
        // 跳过到要读取任务数据的位置
        int gap = offset - (4 * id + 2 + 4);
        dr.skip(gap);

        System.out.println("toff:" + gap);

        // 读取数据
        readFrom(dr, this.taskId);

        // 关闭读取
        dr.close();

        dr = null;
    }

}
