/*
 * Turns a string into a QR code bitmap in plain Java, for versions 1 to 6 only. encodeToBitmap
 * packs the UTF-8 bytes into data codewords and adds Reed-Solomon bytes per block, using the
 * gfExp/gfLog tables built once in the static block. It then interleaves the blocks and lays
 * function patterns and data into an int matrix. Finally it tries all eight masks, writes format
 * bits into each trial, keeps the lowest-penalty one and scales it into an ARGB bitmap.
 */
package app.ui;

import android.graphics.Bitmap;

// ════════════════════════ QR CODE ENCODER (pure Java) ════════════════════════
public abstract class QrCodeEncoder {
    /**
     * Indexed by version 1 to 6, with index 0 unused. Data is split evenly, so each dataCapacities
     * entry must divide by its blockCounts entry.
     */
    public static final int[] dataCapacities = {0, 16, 28, 44, 64, 86, 108};
    public static final int[] ecCodewordsPerBlock = {0, 10, 16, 26, 18, 24, 16};
    public static final int[] blockCounts = {0, 1, 1, 1, 2, 2, 4};
    public static final int[][] alignmentPositions = {
        {}, {}, {6, 18}, {6, 22}, {6, 26}, {6,30}, {6,34}
    };
    public static final int[] gfExp = new int[512];
    public static final int[] gfLog = new int[256];
    static {
        int x = 1;
        // Builds the antilog and log tables by repeated doubling, reducing by 0x11D when bit 8 is
        // set. gfLog[0] stays 0, so every multiply below tests for zero operands first.
        for (int i = 0; i < 255; i++) { gfExp[i]=x; gfLog[x]=i; x<<=1; if ((x&0x100)!=0x0) x^=0x11D; }
        for (int i = 255; i < 512; i++) gfExp[i] = gfExp[i-255];
    }
    public static Bitmap encodeToBitmap(String text, int size) {
        byte[] data;
        try { data = text.getBytes("UTF-8"); } catch (Exception e) { data = text.getBytes(); }
        int version = 1;
        for (int v = 1; v <= 6; v++) {
            // Two bytes are reserved for the 4-bit mode, the 8-bit length and the terminator. For
            // example, 5 bytes need 7, which fits version 1 (16) and gives a 21-module matrix.
            // More than 106 bytes returns null.
            if (data.length + 2 <= dataCapacities[v]) { version = v; break; }
            else if (v == 6) return null;
        }
        int matrixSize = 4*version + 17;
        int dataCap = dataCapacities[version], ecPerBlk = ecCodewordsPerBlock[version], numBlocks = blockCounts[version];
        int dataPerBlk = dataCap / numBlocks;
        int totalDataBits = dataCap*8, dataBitLen = totalDataBits;
        int[] bits = new int[dataBitLen]; int bitPos=0;
        bitPos = appendBits(bits,bitPos,0x4,4); bitPos = appendBits(bits,bitPos,data.length,8);
        for (byte b : data) bitPos = appendBits(bits,bitPos,b&0xFF,8);
        int term = Math.min(4,dataBitLen-bitPos); bitPos = appendBits(bits,bitPos,0,term);
        while (bitPos%8!=0) bits[bitPos++]=0;
        byte[] dcw = new byte[dataCap]; int bi=0; for(int i=0;i<bitPos;i+=8){int v=0;for(int j=0;j<8;j++)v=(v<<1)|bits[i+j];dcw[bi++]=(byte)v;}
        boolean pad=true; while(bi<dataCap){dcw[bi++]=(byte)(pad?0xEC:0x11);pad=!pad;}
        byte[][] dataBlocks=new byte[numBlocks][dataPerBlk]; byte[][] ecBlocks=new byte[numBlocks][ecPerBlk];
        // The generator is the product of (x - α^i) for i below ecPerBlk, with coefficients stored
        // highest degree first and gen[0]=1. Addition is XOR, and the doubled gfExp avoids a mod
        // 255.
        int[] gen={1}; for(int i=0;i<ecPerBlk;i++){int[] ng=new int[gen.length+1];int fc=gfExp[i];for(int j=0;j<gen.length;j++){ng[j]^=gen[j];ng[j+1]^=gen[j]==0||fc==0?0:gfExp[gfLog[gen[j]]+gfLog[fc]];}gen=ng;}
        // Polynomial division as a shift register: each data byte is XORed with the leading
        // remainder term and fed back through gen, leaving ecPerBlk remainder bytes.
        for(int b=0;b<numBlocks;b++){System.arraycopy(dcw,b*dataPerBlk,dataBlocks[b],0,dataPerBlk);byte[] dd=dataBlocks[b];int[] ec=new int[ecPerBlk];for(byte x:dd){int fb=(x&0xFF)^ec[0];System.arraycopy(ec,1,ec,0,ecPerBlk-1);ec[ecPerBlk-1]=0;for(int j=0;j<ecPerBlk;j++)ec[j]^=(gen[j+1]==0||fb==0?0:gfExp[gfLog[gen[j+1]]+gfLog[fb]]);}byte[] er=new byte[ecPerBlk];for(int i=0;i<ecPerBlk;i++)er[i]=(byte)ec[i];ecBlocks[b]=er;}
        byte[] all=new byte[dataCap+numBlocks*ecPerBlk];int p=0;for(int i=0;i<dataPerBlk;i++)for(int b=0;b<numBlocks;b++)all[p++]=dataBlocks[b][i];for(int i=0;i<ecPerBlk;i++)for(int b=0;b<numBlocks;b++)all[p++]=ecBlocks[b][i];
        // Cell values: 0 is unset, 1 is light data, 2 is dark data, 5 is light function and 6 is
        // dark function. Bit 4 marks function cells so masking skips them, and &3 is 2 for every
        // dark cell.
        int[][] matrix=new int[matrixSize][matrixSize];drawFinderPattern(matrix,0,0,matrixSize);drawFinderPattern(matrix,matrixSize-7,0,matrixSize);drawFinderPattern(matrix,0,matrixSize-7,matrixSize);
        for(int i=8;i<matrixSize-8;i++){matrix[6][i]=(i%2==0)?6:5;matrix[i][6]=(i%2==0)?6:5;}
        matrix[matrixSize-8][8]=6;int[] pos=alignmentPositions[version];if(pos.length>=2){int mid=pos[1];for(int dy=-2;dy<=2;dy++)for(int dx=-2;dx<=2;dx++){int m=Math.max(Math.abs(dx),Math.abs(dy));matrix[mid+dy][mid+dx]=(m==2||m==0)?6:5;}}
        for(int i=0;i<9;i++){if(matrix[8][i]==0)matrix[8][i]=5;if(matrix[i][8]==0)matrix[i][8]=5;}
        for(int i=matrixSize-8;i<matrixSize;i++){if(matrix[8][i]==0)matrix[8][i]=5;if(matrix[i][8]==0)matrix[i][8]=5;}
        int bitIdx=0,totalBits=all.length*8,col=matrixSize-1,row=matrixSize-1,dir=-1;
        // Data is placed in two-column strips from the right edge, alternately upward and
        // downward. The strips skip timing column 6 and any non-zero cell. Cells left after all
        // codeword bits are placed become light.
        while(col>0){if(col==6)col--;while(row>=0&&row<matrixSize){for(int c=0;c<2;c++){int cc=col-c;if(matrix[row][cc]==0){int bit=0;if(bitIdx<totalBits){int by=bitIdx>>3,bi2=bitIdx&7;bit=((all[by]>>(7-bi2))&1)==1?1:0;bitIdx++;}matrix[row][cc]=bit==1?2:1;}}row+=dir;}dir=-dir;row+=dir;col-=2;}
        int minP=Integer.MAX_VALUE;int[][] bestMatrix=null;
        for(int mask=0;mask<8;mask++){int[][] cmp=new int[matrixSize][matrixSize];for(int r=0;r<matrixSize;r++)System.arraycopy(matrix[r],0,cmp[r],0,matrixSize);for(int y=0;y<matrixSize;y++)for(int x=0;x<matrixSize;x++){int v=cmp[y][x];if((v&4)!=0)continue;boolean inv;switch(mask){case 0:inv=(y+x)%2==0;break;case 1:inv=y%2==0;break;case 2:inv=x%3==0;break;case 3:inv=(y+x)%3==0;break;case 4:inv=(y/2+x/3)%2==0;break;case 5:inv=((y*x)%2+(y*x)%3)==0;break;case 6:inv=(((y*x)%2+(y*x)%3)%2)==0;break;default:inv=(((y+x)%2+(y*x)%3)%2)==0;break;}if(inv)cmp[y][x]=v==2?1:2;}
        // The 3-bit mask gets its 10-bit remainder modulo 0x537 appended, and the result is XORed
        // with 0x5412 to give 15 format bits.
        int fmt=mask;for(int i=0;i<10;i++)fmt=(fmt<<1)^(((fmt>>9)&1)*0x537);fmt=((mask<<10)|fmt)^0x5412;
        for(int i=0;i<15;i++){int bv=(fmt>>i)&1;int mod=(bv==1)?6:5;if(i<6)cmp[i][8]=mod;else if(i<8)cmp[i+1][8]=mod;else cmp[matrixSize-15+i][8]=mod;if(i<8)cmp[8][matrixSize-1-i]=mod;else if(i<9)cmp[8][15-i-1+1]=mod;else cmp[8][14-i]=mod;}
        // Only same-colour runs are scored, first across rows and then down columns. A run of five
        // adds 3 and each longer module adds 1, so a run of 7 scores 5.
        int pen=0;for(int i=0;i<matrixSize;i++){int run=1;for(int j=1;j<matrixSize;j++){if((cmp[i][j]&3)==(cmp[i][j-1]&3))run++;else run=1;if(run==5)pen+=3;else if(run>5)pen++;}}
        for(int i=0;i<matrixSize;i++){int run=1;for(int j=1;j<matrixSize;j++){if((cmp[j][i]&3)==(cmp[j-1][i]&3))run++;else run=1;if(run==5)pen+=3;else if(run>5)pen++;}}
        if(pen<minP){minP=pen;bestMatrix=cmp;}}
        if(bestMatrix==null)return null;
        // Adds a two-module margin on each side and floors the scale. Version 1 at size 300 gives
        // 25 modules, scale 12 and a 300-pixel image. Sizes under 25 still use scale 1.
        int totalModules=matrixSize+4,scale=Math.max(1,size/totalModules),imgSize=totalModules*scale;
        int[] pixels=new int[imgSize*imgSize];for(int i=0;i<pixels.length;i++)pixels[i]=0xFFFFFFFF;
        for(int y=0;y<matrixSize;y++)for(int x=0;x<matrixSize;x++){if((bestMatrix[y][x]&3)==2){int px=(x+2)*scale,py=(y+2)*scale;for(int dy=0;dy<scale;dy++){int base=(py+dy)*imgSize+px;for(int dx=0;dx<scale;dx++)pixels[base+dx]=0xFF000000;}}}
        Bitmap bmp=Bitmap.createBitmap(imgSize,imgSize,Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels,0,imgSize,0,0,imgSize,imgSize);return bmp;
    }
    public static void drawFinderPattern(int[][] m,int top,int left,int ms){
        // Paints a 9x9 area around the 7x7 finder at (top, left). The outer ring and the 3x3 core
        // are dark, while the gap and the one-module border are light. Border cells outside the
        // matrix are skipped.
        for(int y=-1;y<=7;y++)for(int x=-1;x<=7;x++){int my=top+y,mx=left+x;if(mx<0||mx>=ms||my<0||my>=ms)continue;boolean d=(y>=0&&y<=6&&x>=0&&x<=6);d=d&&(y==0||y==6||x==0||x==6||(y>=2&&y<=4&&x>=2&&x<=4));m[my][mx]=d?6:5;}
    }
    /**
     * Writes the low len bits of val, most significant first, and returns the next free position.
     * A len of 0 writes nothing.
     */
    public static int appendBits(int[] bits,int pos,int val,int len){for(int i=len-1;i>=0;i--){bits[pos++]=(val>>i)&1;}return pos;}
}
