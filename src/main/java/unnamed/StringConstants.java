package unnamed;

import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;

// Decoded string constants; the second group is also passed through FileUtils.
public interface StringConstants {

    String decodedM2 = StringDecoder.decode("",
            "");

    String decodedN2 = StringDecoder.decode("",
            "");

    String decodedO = StringDecoder.decode("",
            "");

    String decodedP = StringDecoder.decode("",
            "");

    String decodedR = StringDecoder.decode("",
            "");

    String decodedU = StringDecoder.decode("",
            "");

    String decodedV = StringDecoder.decode("",
            "");

    String decodedW = StringDecoder.decode("",
            "");

    String decodedX = StringDecoder.decode("",
            "");

    String decodedY = StringDecoder.decode("",
            "");

    String decodedV1 = StringDecoder.decode("",
            "");

    String decodedW1 = StringDecoder.decode("",
            "");

    String decodedX1 = StringDecoder.decode("",
            "");

    String decodedY1 = StringDecoder.decode("",
            "");

    String decodedZ1 = StringDecoder.decode("",
            "");

    String decodedA1 = StringDecoder.decode("",
            "");

    String decodedB1 = StringDecoder.decode("",
            "");

    String decodedC1 = StringDecoder.decode("",
            "");

    String[] decodedArrayJ2 = new String[]{
            StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", "")
    };

    String[] decodedArrayK2 = new String[]{
            StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", "")
    };

    String[] decodedArrayL2 = new String[]{
            StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", "")
    };

    String fileTextZ = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextC = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextD = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextE = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextF = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextG = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextH = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextJ = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextK = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextL = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextM = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextN = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextO = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextP = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextQ = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextR = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextS = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextU = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextV = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextW = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextA0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextB0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextC0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextD0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextE0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextF0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextG0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextH0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextI0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextJ0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextK0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextL0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextM0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextN0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextO0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextP0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextQ0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextR0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextS0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextT0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextU0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextV0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextW0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextX0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextY0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextZ0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperA0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperB0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperC0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperD0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperE0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperF0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperG0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperH0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperI0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperJ0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperK0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperL0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperM0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperN0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperO0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperP0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperQ0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperR0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperS0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperT0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperU0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperV0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperW0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperX0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperY0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperZ0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextA1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextB1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextC1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextD1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextE1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextF1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextG1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextH1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextI1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextJ1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextK1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextL1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextM1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextN1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextO1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextP1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextQ1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextR1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextS1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextT1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextU1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));
}
