package identity.bbs.towerdefense;

public class BBSReader {
    int rows = 0;    //rows to read
    String text;    //source text
    String[] list;    //result array
    int lineNo;        //current line number
    public BBSReader(String iText,String[] iList,int iLineNo) { 
        // The trailing space means text is never empty.
        text=iText + " ";
        list = iList;
        lineNo = iLineNo;
    }
     
}
