/*
 * Holds the values of one transaction result or one set of batch totals so other code can read
 * them back field by field; it does no parsing, formatting or checking of its own. Each field has
 * a getter and setter that store and return the value unchanged, so a field holds exactly what the
 * caller last put there. Most text fields start as the empty string, while Tip, resF044_CN_8,
 * flag, W_flag and the two groups of totals start as null. No rule links one field to another, and
 * Tran_OK and IS_ParseOK both start true.
 */
package com.chinaums.mis.Print;

/**
 * No constructor is declared, so Java supplies a public no-argument one, and the field
 * initializers below run again for each new instance.
 */
public class PrintBean {
	/**
	 * Tran_OK is a boxed Boolean that starts true. The setter accepts null, and a caller that
	 * unboxes the getter's result, for example as an if condition, then throws
	 * NullPointerException.
	 */
	private  Boolean Tran_OK =true;
	public Boolean getTran_OK() {    return Tran_OK; }
	public void setTran_OK(Boolean tran_OK) {     Tran_OK = tran_OK; }

	/**
	 * Res_Code and Res_Chin start as "" and are private, so they are reached only through the
	 * accessors that follow. The package-private fields below can also be read or written directly
	 * by classes in the same package.
	 */
	private   String Res_Code="";  //银联返回码：00等
	private   String Res_Chin="";   //返回信息 
	/**
	 * Ping_EMVPOS has no initializer, so it starts at 0 until setPing_EMVPOS or code in the same
	 * package assigns it.
	 */
	int Ping_EMVPOS;  
	
	public    String getRes_Code() {    return Res_Code;     } 
	public    void setRes_Code(String res_Code) {         Res_Code = res_Code;      }
	public    String getRes_Chin() {    return Res_Chin;   }
	public    void setRes_Chin(String res_Chin) {     Res_Chin = res_Chin;      }
	
	/**
	 * IS_ParseOK works like Tran_OK: it starts true and can be set to null, which breaks any
	 * caller that unboxes it.
	 */
	Boolean IS_ParseOK=true;
	/**
	 * Tip has no initializer, so it is null until set, unlike the string fields around it; string
	 * concatenation with an unset Tip yields the text "null".
	 */
	String Tip;

	/**
	 * Every field from here to RepeatPrint starts as "", so a getter called before its setter
	 * returns empty text rather than null.
	 */
	private    String FaCardH_Code="";
	private    String ShDan_Code="";
	private    String resF043="";
	private    String resF042="";
	private    String resF041="";
	private    String resF012="";
	private    String resF013="";
	private    String resF044="";
	private    String resF002="";
	private    String resF014="";
	private    String resF000="";
	private    String resF060="";
	private    String resF011="";
	private    String resF037="";
	private    String resF038="";
	private    String resF999="";//本系统流水号
	/**
	 * resF998 and resF997 start as "" like their neighbours, but their accessors sit near the end
	 * of the class rather than with the other resF accessors.
	 */
	private    String resF998="";
	private    String resF997="";
	private    String resF004="";
	private    String Notes="";
	private    String resF061="";
	private    String oldref="";
	private    String RepeatPrint="";
	
	private    String resF044_CN="";
	private    String resF063="";
	/**
	 * lenF063 is an int stored apart from resF063 and starts at 0. Setting resF063 does not update
	 * it, so a caller that wants the two to agree must set both.
	 */
	private    int lenF063;
	private    String  resF015="";
	/**
	 * resF044_CN_8 has no initializer, so it stays null until set, while resF044_CN next to it
	 * starts as "".
	 */
	private    String resF044_CN_8;
  
	
	/**
	 * This group and the ones down to memo2 all start as "", so unset values read back as empty
	 * text.
	 */
	private    String IC="";//是否插卡
	private    String TVR="";//55域标签
	private    String TSI="";//55域标签
	private    String AID="";//55域标签
	private    String ATC="";//55域标签
	private    String ApplLabel="";//55域标签
	private    String ApplName="";//55域标签
	private    String TAC="";//55域标签
	
	/**
	 * These amounts and counts are kept as String with no numeric parsing, so their format, such
	 * as a decimal point or zero padding, is whatever the caller supplies.
	 */
	private    String off_amt="";//离线总金额
	private    String all_amt="";//总金额
	private    String total_amt="";//总笔数
	private    String offlineflag="";//离线标志
	private    String mode="";//离线上送标志
	
	/**
	 * Unpr_No holds its count as text and starts as "", not "0".
	 */
	private    String Unpr_No="";//未上送笔数
	
	private    String AIP="";
	private    String Term_Capa="";
	private    String IAD="";
	private    String  CSN="";
	private    String CVMR="";
	private    String  memo="";
	private    String  memo2="";
	
	
	
	/**
	 * These accessors cover the package-private fields above. They store and return the value as
	 * given, including null.
	 */
	public Boolean getIS_ParseOK() {	return IS_ParseOK;	}
	public void setIS_ParseOK(Boolean iS_ParseOK) {		IS_ParseOK = iS_ParseOK;	}
	    /**
	     * getPing_EMVPOS returns 0 on a fresh bean because the int field has no initializer.
	     */
	    public int getPing_EMVPOS() {   return Ping_EMVPOS;    }    public void setPing_EMVPOS(int ping_EMVPOS) {       Ping_EMVPOS = ping_EMVPOS;     }
    public String getTip() {    return Tip;     }     public void setTip(String tip) {   Tip = tip;   }
    public String getFaCardH_Code() {        return FaCardH_Code;    }    public void setFaCardH_Code(String faCardH_Code) {      FaCardH_Code = faCardH_Code;   }
	public String getShDan_Code() {    return ShDan_Code;    }	public void setShDan_Code(String shDan_Code) {     ShDan_Code = shDan_Code;   }
	public String getResF043() {     return resF043;    } public void setResF043(String resF043) {   this.resF043 = resF043;     }
	public String getResF042() {     return resF042;    }     public void setResF042(String resF042) {    this.resF042 = resF042;    }
	public String getResF041() {     return resF041;    }     public void setResF041(String resF041) {     this.resF041 = resF041;     }
	public String getResF012() {       return resF012;      }    public void setResF012(String resF012) {     this.resF012 = resF012;    }
	public String getResF013() {       return resF013;     }     public void setResF013(String resF013) {    this.resF013 = resF013;     }
	public String getResF044() {       return resF044;     }     public void setResF044(String resF044) {    this.resF044 = resF044;    }
	public String getResF002() {          return resF002;        }   public void setResF002(String resF002) {      this.resF002 = resF002;       }
	public String getResF014() {          return resF014;        }   public void setResF014(String resF014) {      this.resF014 = resF014;       }
	public String getResF000() {           return resF000;       }  public void setResF000(String resF000) {        this.resF000 = resF000;        }
	public String getResF060() {          return resF060;        }   public void setResF060(String resF060) {      this.resF060 = resF060;       }
	public String getResF011() {          return resF011;        }     public void setResF011(String resF011) {    this.resF011 = resF011;     }
	public String getResF037() {          return resF037;        }     public void setResF037(String resF037) {    this.resF037 = resF037;     }
	public String getResF038() {          return resF038;        }    public void setResF038(String resF038) {       this.resF038 = resF038;      }
	public String getResF999() {      return resF999;        }            public void setResF999(String resF999) {           this.resF999 = resF999;          }
	public String getResF004() {          return resF004;        }      public void setResF004(String resF004) {             this.resF004 = resF004;         }
	public String getNotes() {    return Notes;  }	public void setNotes(String notes) {   Notes = notes;    }
	public String getResF061() {	return resF061;    }	public void setResF061(String resF061) {        this.resF061 = resF061;    }
public String getOldref() {   return oldref;    }
public void setOldref(String oldref) {   this.oldref = oldref;     }
public String getRepeatPrint() {      return RepeatPrint;     }
public void setRepeatPrint(String repeatPrint) {      RepeatPrint = repeatPrint;   }
		
public String getResF044_CN() {    return resF044_CN;    }
public void setResF044_CN(String resF044_CN) {    this.resF044_CN = resF044_CN;     }
public String getResF063() {      return resF063;     }
public void setResF063(String resF063) {   this.resF063 = resF063;     }
/**
 * getLenF063 returns 0 until setLenF063 is called, whatever resF063 holds.
 */
public int getLenF063() {      return lenF063;    }
/**
 * The setter is named setLenF063, not setLenF063, so it does not pair with getLenF063 by name.
 * Tools that match getX to setX, such as java.beans introspection, will treat lenF063 as
 * read-only. Renaming either method breaks every caller that uses the current name.
 */
public void setLenF063(int lenF063) {   this.lenF063 = lenF063;}

public String getResF015() {     return resF015;    }
public void setResF015(String resF015) {       this.resF015 = resF015;    }
/**
 * getResF044_CN_8 can return null on a fresh bean, while the other getters in this block return ""
 * until set.
 */
public String getResF044_CN_8() {   return resF044_CN_8;   }
public void setResF044_CN_8(String resF044_CN_8) {       this.resF044_CN_8 = resF044_CN_8;     }


/**
 * Like the other accessors, these pass the reference through without trimming or case changes.
 */
public String getIC() {     return IC;   }
public void setIC(String iC) {   IC = iC; }


public String getTVR() {     return TVR;    }
public void setTVR(String tVR) {    TVR = tVR;   }
public String getTSI() {       return TSI;  }
public void setTSI(String tSI) {    TSI = tSI;    }
public String getAID() {       return AID;   }
public void setAID(String aID) {    AID = aID;   }
public String getATC() {      return ATC;    }
public void setATC(String aTC) {  ATC = aTC;     }
public String getApplLabel() {    return ApplLabel;   }
public void setApplLabel(String applLabel) {  ApplLabel = applLabel;   }
public String getApplName() {     return ApplName;     }
public void setApplName(String applName) {   ApplName = applName; }
public String getTAC() {   return TAC;   }
public void setTAC(String tAC) {        TAC = tAC;    }

/**
 * The accessors are not in the order the fields are declared; each still reads and writes only its
 * own field.
 */
public String getAll_amt() {     return all_amt;    }
public void setAll_amt(String all_amt) {      this.all_amt = all_amt;}
public String getTotal_amt() {       return total_amt;  }
public void setTotal_amt(String total_amt) {        this.total_amt = total_amt;   }
public String getOfflineflag() {     return offlineflag;    }
public void setOfflineflag(String offlineflag) {     this.offlineflag = offlineflag;   }
public String getOff_amt() {    return off_amt;    }
public void setOff_amt(String off_amt) {       this.off_amt = off_amt;  }
public String getMode() {     return mode;    }
public void setMode(String mode) {       this.mode = mode;   }
public String getUnpr_No() {       return Unpr_No;     }
public void setUnpr_No(String unpr_No) {      Unpr_No = unpr_No;      }

/**
 * These accessors return "" for any field not yet set, because every field in this group has an
 * initializer.
 */
public String getAIP() {        return AIP;   }
public void setAIP(String aIP) {   AIP = aIP;  }
public String getTerm_Capa() {     return Term_Capa;    }
public void setTerm_Capa(String term_Capa) {  Term_Capa = term_Capa;    }
public String getIAD() {      return IAD;    }
public void setIAD(String iAD) {        IAD = iAD;    }
public String getCSN() {      return CSN;    }
public void setCSN(String cSN) {        CSN = cSN;    }
public String getCVMR() {      return CVMR;   }
public void setCVMR(String cVMR) {      CVMR = cVMR;   }
public String getMemo() {     return memo;   }
public void setMemo(String memo) {    this.memo = memo;    }
public String getMemo2() {      return memo2;    }
public void setMemo2(String memo2) {   this.memo2 = memo2;   }
/**
 * The setters store null if given null, replacing the initial "", after which the getter returns
 * null.
 */
public String getResF998() {   return resF998; }
public void setResF998(String resF998) { this.resF998 = resF998; }
public String getResF997() { return resF997; }
public void setResF997(String resF997) {this.resF997 = resF997; }


/**
 * flag starts null. Setting it changes nothing else in the bean, including the totals declared
 * after it.
 */
private   String flag;
    public String getFlag() { return flag;  }
    public void setFlag(String flag) {  this.flag = flag; }
    
/**
 * The count and amount pairs from here to AmtSETTLE_OFFLINE have no initializers, so each reads
 * back null until set. This differs from the per-transaction strings above, which start as "".
 */
private   String CountPURCHASE;    //消费合计笔数
private   String AmtPURCHASE;	   //消费合计金额
private   String CountREFUND	;   //退货合计笔数
private   String AmtREFUND;			//退货合计金额
private   String CountPreAuthEnd;     //预授权完成（请求）合计笔数
private   String AmtPreAuthEnd;     //预授权完成（请求）合计金额
private   String CountPreAuthEndOff;       //预授权完成（离线上送）合计笔数
private   String AmtPreAuthEndOff;        //预授权完成（离线上送）合计金额

private   String CountSETTLE_OFFLINE;       //离线消费合计笔数
private   String AmtSETTLE_OFFLINE;        //离线消费合计金额


/**
 * Each getter returns the stored value exactly, and nothing is summed or derived here. For
 * example, setting CountPURCHASE to "3" and AmtPURCHASE to "150.00" leaves both as given, with no
 * check that they belong together.
 */
public String getCountPURCHASE() {    return CountPURCHASE;   }
public void setCountPURCHASE(String countPURCHASE) {   CountPURCHASE = countPURCHASE;   }
public String getAmtPURCHASE()   {   return AmtPURCHASE;   }
public void setAmtPURCHASE(String amtPURCHASE)     { AmtPURCHASE = amtPURCHASE;   }

public String getCountREFUND() { return CountREFUND ; }
public void setCountREFUND(String countREFUND) { CountREFUND = countREFUND; }
public String getAmtREFUND() { return AmtREFUND; }
public void setAmtREFUND(String amtREFUND) { AmtREFUND = amtREFUND; }

/**
 * The request and offline pairs for the same kind of total are separate fields, so setting one
 * pair never changes the other.
 */
public String getCountPreAuthEnd()  { return CountPreAuthEnd;  }
public void setCountPreAuthEnd(String countPreAuthEnd)   {  CountPreAuthEnd = countPreAuthEnd;  }
public String getAmtPreAuthEnd()  {  return AmtPreAuthEnd;  }
public void setAmtPreAuthEnd(String amtPreAuthEnd)    {   AmtPreAuthEnd = amtPreAuthEnd;  }
public String getCountPreAuthEndOff()   {    return CountPreAuthEndOff; }
public void setCountPreAuthEndOff(String countPreAuthEndOff)    {  CountPreAuthEndOff = countPreAuthEndOff; }
public String getAmtPreAuthEndOff()   {  return AmtPreAuthEndOff;  }
public void setAmtPreAuthEndOff(String amtPreAuthEndOff)    {        AmtPreAuthEndOff = amtPreAuthEndOff;     }

/**
 * As with the other totals, a null passed to these setters is stored as null.
 */
public String getCountSETTLE_OFFLINE()    {        return CountSETTLE_OFFLINE;      }
public void setCountSETTLE_OFFLINE(String countSETTLE_OFFLINE)    {       CountSETTLE_OFFLINE = countSETTLE_OFFLINE;    }
public String getAmtSETTLE_OFFLINE()    {       return AmtSETTLE_OFFLINE;   }
public void setAmtSETTLE_OFFLINE(String amtSETTLE_OFFLINE)    {     AmtSETTLE_OFFLINE = amtSETTLE_OFFLINE; }



/**
 * W_flag and the W_ fields match the flag and totals group above one for one but use separate
 * storage. Writing CountPURCHASE leaves W_CountPURCHASE unchanged, and every field in both groups
 * starts null.
 */
private   String W_flag;
public String getW_flag() {
		return W_flag;
	}
	public void setW_flag(String w_flag) {
		W_flag = w_flag;
	}
	private   String W_CountPURCHASE;    //消费合计笔数
	private   String W_AmtPURCHASE;	   //消费合计金额
	private   String W_CountREFUND	;   //退货合计笔数
	private   String W_AmtREFUND;			//退货合计金额
	private   String W_CountPreAuthEnd;     //预授权完成（请求）合计笔数
	private   String W_AmtPreAuthEnd;     //预授权完成（请求）合计金额
	private   String W_CountPreAuthEndOff;       //预授权完成（离线上送）合计笔数
	private   String W_AmtPreAuthEndOff;        //预授权完成（离线上送）合计金额
	
	private   String W_CountSETTLE_OFFLINE;       //离线消费合计笔数
	private   String W_AmtSETTLE_OFFLINE;        //离线消费合计金额
	/**
	 * The W_ accessors copy the value in and out without conversion, like the rest of the class.
	 */
	public String getW_CountPURCHASE() {
		return W_CountPURCHASE;
	}
	public void setW_CountPURCHASE(String w_CountPURCHASE) {
		W_CountPURCHASE = w_CountPURCHASE;
	}
	public String getW_AmtPURCHASE() {
		return W_AmtPURCHASE;
	}
	public void setW_AmtPURCHASE(String w_AmtPURCHASE) {
		W_AmtPURCHASE = w_AmtPURCHASE;
	}
	public String getW_CountREFUND() {
		return W_CountREFUND;
	}
	public void setW_CountREFUND(String w_CountREFUND) {
		W_CountREFUND = w_CountREFUND;
	}
	public String getW_AmtREFUND() {
		return W_AmtREFUND;
	}
	public void setW_AmtREFUND(String w_AmtREFUND) {
		W_AmtREFUND = w_AmtREFUND;
	}
	/**
	 * The W_ pre-authorization totals are independent of the unprefixed ones above and are read
	 * only from their own fields.
	 */
	public String getW_CountPreAuthEnd() {
		return W_CountPreAuthEnd;
	}
	public void setW_CountPreAuthEnd(String w_CountPreAuthEnd) {
		W_CountPreAuthEnd = w_CountPreAuthEnd;
	}
	public String getW_AmtPreAuthEnd() {
		return W_AmtPreAuthEnd;
	}
	public void setW_AmtPreAuthEnd(String w_AmtPreAuthEnd) {
		W_AmtPreAuthEnd = w_AmtPreAuthEnd;
	}
	public String getW_CountPreAuthEndOff() {
		return W_CountPreAuthEndOff;
	}
	public void setW_CountPreAuthEndOff(String w_CountPreAuthEndOff) {
		W_CountPreAuthEndOff = w_CountPreAuthEndOff;
	}
	public String getW_AmtPreAuthEndOff() {
		return W_AmtPreAuthEndOff;
	}
	public void setW_AmtPreAuthEndOff(String w_AmtPreAuthEndOff) {
		W_AmtPreAuthEndOff = w_AmtPreAuthEndOff;
	}
	/**
	 * W_CountSETTLE_OFFLINE and W_AmtSETTLE_OFFLINE hold what their setters last received; nothing
	 * here computes them from other fields.
	 */
	public String getW_CountSETTLE_OFFLINE() {
		return W_CountSETTLE_OFFLINE;
	}
	public void setW_CountSETTLE_OFFLINE(String w_CountSETTLE_OFFLINE) {
		W_CountSETTLE_OFFLINE = w_CountSETTLE_OFFLINE;
	}
	public String getW_AmtSETTLE_OFFLINE() {
		return W_AmtSETTLE_OFFLINE;
	}
	/**
	 * Passing null sets W_AmtSETTLE_OFFLINE back to its initial null state.
	 */
	public void setW_AmtSETTLE_OFFLINE(String w_AmtSETTLE_OFFLINE) {
		W_AmtSETTLE_OFFLINE = w_AmtSETTLE_OFFLINE;
	}

    

		
}
