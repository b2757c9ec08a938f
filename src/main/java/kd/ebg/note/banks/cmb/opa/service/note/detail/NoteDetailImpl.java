/*
 * Queries the bills awaiting signature for one account, page by page, and turns each returned bill
 * into a Detail. doBiz runs a loop: pack builds the JSON request for the current page number,
 * PostUtil.sendMsg and MsgParser.getReceMsg produce the response text, parse converts its bill
 * array, and getNextPageTag and isLastPage decide whether to continue. Every page adds to one
 * list, and setData then stamps the request's isNewECDS value on each Detail. pack rejects
 * unsupported transaction types before anything is sent.
 */
package kd.ebg.note.banks.cmb.opa.service.note.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.note.detail.endorseInfo.EndorseInfoImpl;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgParser;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class NoteDetailImpl extends AbstractNoteDetailImpl {

    /**
     * Passed to the MsgPacker and MsgParser calls in pack, doBiz and parse.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        // pack uses the same literal for the request head and for MsgPacker.getSendMsg.
        return "replyabletrsqry";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("待签收票据信息查询", "NoteDetailImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return true;

    }

    public long getBankInterval() {

        return 0;
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        List<Detail> infos = new ArrayList(16);
        String responseStr = "";
        try {
            // Pagination trace with three pages: page 1 is fetched and the tag becomes "2" (1 >= 3
            // is false), page 2 is fetched and the tag becomes "3" (2 >= 3 is false), page 3 is
            // fetched and the tag becomes "4" (3 >= 3 is true), so the loop stops.
            String pageTag = getFirstPageTag();
            do {
                String rqstStr = pack(request, pageTag);
                responseStr = PostUtil.sendMsg(rqstStr);

                // The raw response is checked before unwrapping, and any occurrence of this text
                // anywhere in it aborts the query.
                if(responseStr.contains("ErrMsg") ){
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。",
                            "NoteDetailImpl_4", "ebg-note-banks-cmb-opa"), responseStr));
                }
                // Reassigning responseStr means both parse and isLastPage read the unwrapped
                // message, not the raw one.
                responseStr = MsgParser.getReceMsg(responseStr,logger);

                infos.addAll(parse(request, responseStr));
                pageTag = getNextPageTag(responseStr, pageTag);
            } while (!isLastPage(responseStr, pageTag));
        } catch (Exception e) {
            // Any exception in the loop, including the unsupported-type error from pack and a
            // non-success code from parse, ends up here. Details collected from earlier pages are
            // discarded.
            throw EBExceiptionUtil.serviceException(e);
        }
        // Overwrites the "0" that parse sets on each Detail.
        infos = setData(request, infos);
        return new EBBankDetailResponse(infos);
    }

    public List<Detail> setData(BankNoteDetailRequest request, List<Detail> details) {
        String isNewECDS = request.getBody().getIsNewECDS();
        for (Detail detail : details) {
            detail.setIsNewECDS(isNewECDS);
        }
        return details;

    }


    public String pack(BankNoteDetailRequest request, String pageTag) {
        BankAcnt acnt = request.getAcnt();
        JSONObject body = new JSONObject();
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        qryHdr.put("flwTyp", "ND0010");
        qryHdr.put("oprAcc",acnt.getAccNo());
        // A configured cltNbr bank parameter takes precedence. Otherwise the first ten characters
        // of the account number are used, so that number must have at least ten characters or
        // substring throws.
        String cltNbr = RequestContextUtils.getBankParameterValue("cltNbr");

        if(!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
        }else {
            qryHdr.put("cltNbr", acnt.getAccNo().substring(0,10));
        }
        array1.add(qryHdr);
        body.put("qryHdr", array1);

        JSONArray array2 = new JSONArray();
        JSONObject replyCltBilInfoInpDto = new JSONObject();
        replyCltBilInfoInpDto.put("cltEac",acnt.getAccNo());
        if(!StringUtils.isEmpty(request.getBody().getDraftType())){
            replyCltBilInfoInpDto.put("bilTyp", request.getBody().getDraftType());
        }
        replyCltBilInfoInpDto.put("bilSrc", "CS02");

        // Maps the request's transaction type to the bank business code: 02→BC02, 03→BC03,
        // 10→BC07, 11→BC08, 18→BC11, 20→BC13. Any other value, including null, throws before a
        // request is built.
        String bustype = "";
        if ("02".equals(request.getBody().getTranType())) {
            bustype = "BC02";
        } else if ("03".equals(request.getBody().getTranType())) {
            bustype = "BC03";
        } else  if ("10".equals(request.getBody().getTranType())) {
            bustype = "BC07";
        } else if ("11".equals(request.getBody().getTranType())) {
            bustype = "BC08";
        } else if ("18".equals(request.getBody().getTranType())) {
            bustype = "BC11";
        } else if ("20".equals(request.getBody().getTranType())) {
            bustype = "BC13";
        }else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂不支持的待签收票据查询",
                    "NoteDetailImpl_6", "ebg-note-banks-cmb-opa"));
        }
        replyCltBilInfoInpDto.put("busCod",bustype);
        replyCltBilInfoInpDto.put("pageSize","200");
        // pageTag must be a decimal integer. Parsing it and turning it back into text normalises
        // it, so "01" is sent as "1".
        replyCltBilInfoInpDto.put("pageNum",Integer.parseInt(pageTag)+"");
        array2.add(replyCltBilInfoInpDto);
        body.put("replyCltBilInfoInpDto", array2);
        JSONObject head = JsonUtil.getHead("replyabletrsqry", Sequence.genSequence());
        JSONObject result = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(result,logger,"replyabletrsqry");
    }


    /**
     * Fails on any response code other than SUC0000. Otherwise it builds one Detail per
     * replyCltBilInfoOutDto entry, reading bill fields from billFrontInfoEdcDto and the
     * counterparty and reference fields from cltTrsReplyInfoDto.
     */
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        BankAcnt acnt = bankNoteDetailRequest.getAcnt();
        List<Detail> result = new ArrayList(16);

        BankResponse response = MsgParser.getResponse(rspStr,logger);
        if(!"SUC0000".equals(response.getResponseCode())){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。",
                    "NoteDetailImpl_4", "ebg-note-banks-cmb-opa"), response.getResponseMessage()));
        }
        JSONObject request= JSONObject.parseObject(rspStr);
        JSONObject resp=request.getJSONObject("response");
        JSONObject body=resp.getJSONObject("body");
        JSONArray  replyCltBilInfoOutDto=body.getJSONArray("replyCltBilInfoOutDto");
        // A missing or empty bill array gives an empty page. The loop still continues until
        // isLastPage says stop.
        if( replyCltBilInfoOutDto==null ||  replyCltBilInfoOutDto.size()==0)
            return result;

        EndorseInfoImpl impl = new EndorseInfoImpl();
        for (int i = 0; i < replyCltBilInfoOutDto.size(); i++) {
            JSONObject billFrontInfo = replyCltBilInfoOutDto.getJSONObject(i).getJSONObject("billFrontInfoEdcDto");
            JSONObject other=replyCltBilInfoOutDto.getJSONObject(i).getJSONObject("cltTrsReplyInfoDto");
            Detail info = new Detail();

            String bilNbr=billFrontInfo.getString("bilNbr");
            info.setNoteNo(bilNbr);

            String divFlg=billFrontInfo.getString("divFlg");
            // Only the exact value "Y" sets the flag to "1"; every other value sets "0".
            if(divFlg.equals("Y"))
            {
                info.setGrdBag("1");
            }
            else
                info.setGrdBag("0");
            String bilSbs=billFrontInfo.getString("bilSbs");
            info.setStartNo(bilSbs);

            String bilSbe=billFrontInfo.getString("bilSbe");
            info.setEndNo(bilSbe);
            // For example, bilSbs "1" and bilSbe "100" give the range "1-100".
            info.setSubRange(bilSbs + "-" + bilSbe);
            info.setCurrency("10");
            String bilTyp=billFrontInfo.getString("bilTyp");
            info.setDraftType(bilTyp);
            String isuDat=billFrontInfo.getString("isuDat");
            info.setIssueDate(isuDat);

            String dueDat=billFrontInfo.getString("dueDat");
            info.setDueDate(dueDat);
            BigDecimal subAmt = billFrontInfo.getBigDecimal("bilAmt");
            // toPlainString avoids exponent form, so an amount such as 1E+5 is stored as "100000".
            info.setAmount(subAmt.toPlainString());
            String bilSts=billFrontInfo.getString("bilSts");
            info.setNoteStatus(bilSts);

            String trdSts=billFrontInfo.getString("trdSts");
            info.setCirStatus(trdSts);

            // A placeholder only; doBiz replaces it through setData.
            info.setIsNewECDS("0");

            String bilTrf=billFrontInfo.getString("bilTrf");
            info.setTransferFlag(bilTrf);

            String bilRmk=billFrontInfo.getString("bilRmk");
            info.setExplain(bilRmk);

            String drwBrd=billFrontInfo.getString("drwBrd");
            info.setDrawerCnapsCode(drwBrd);

            String drwBdn=billFrontInfo.getString("drwBdn");
            info.setDrawerBankName(drwBdn);

            String drwAcc=billFrontInfo.getString("drwAcc");
            info.setDrawerAccNo(drwAcc);

            String drwAcn=billFrontInfo.getString("drwAcn");
            info.setDrawerAccName(drwAcn);

            String acpBrd=billFrontInfo.getString("acpBrd");
            info.setAcceptorCnapsCode(acpBrd);

            String acpBdn=billFrontInfo.getString("acpBdn");
            info.setAcceptorBankName(acpBdn);

            String acpAcc=billFrontInfo.getString("acpAcc");
            info.setAcceptorAccNo(acpAcc);

            String acpAcn=billFrontInfo.getString("acpAcn");
            info.setAcceptorAccName(acpAcn);

            String pyeBrd=billFrontInfo.getString("pyeBrd");
            info.setPayeeCnapsCode(pyeBrd);

            String pyeBdn=billFrontInfo.getString("pyeBdn");
            info.setPayeeBankName(pyeBdn);

            String pyeAcc=billFrontInfo.getString("pyeAcc");
            info.setPayeeAccNo(pyeAcc);

            String pyeAcn=billFrontInfo.getString("pyeAcn");
            info.setPayeeAccName(pyeAcn);

            info.setBusinessCode(bankNoteDetailRequest.getBody().getTranType());

            // Only type "10" fetches side information, with one EndorseInfoImpl call per bill. If
            // that call fails, the bill is still returned, marked with IsNoteSidesError "Y" and
            // with no side information.
            if(bankNoteDetailRequest.getBody().getTranType().equals("10"))
            {
                try{
                    List<NoteSidesInfo>noteSidesInfos=impl.getmessage(info,acnt);
                    info.setNoteSidesInfo(noteSidesInfos);
                }catch(Exception e){
                    info.setIsNoteSidesError("Y");
                }
            }

            // For types 02 and 03, the applicant and holder come from the drawer fields, including
            // the CNAPS codes. For the other types they come from the cltTrsReplyInfoDto opc
            // fields, and no CNAPS code is set.
            if(bankNoteDetailRequest.getBody().getTranType().equals("02")||bankNoteDetailRequest.getBody().getTranType().equals("03")) {
                info.setApplicantAcNo(drwAcc);
                info.setApplicantAcName(drwAcn);
                info.setApplicantBankName(drwBdn);
                info.setApplicantBankCnaps(drwBrd);
                info.setHolderAccNo(drwAcc);
                info.setPreHolderName(drwAcn);
                info.setHolderBankName(drwBdn);
                info.setHolderCnapsCode(drwBrd);
            }
            else {
                String opcEac = other.getString("opcEac");
                info.setApplicantAcNo(opcEac);
                String opcNam = other.getString("opcNam");
                info.setApplicantAcName(opcNam);
                String opcBdn = other.getString("opcBdn");
                info.setApplicantBankName(opcBdn);
                info.setHolderAccNo(opcEac);
                info.setPreHolderName(opcNam);
                info.setHolderBankName(opcBdn);
            }
            String busSeq = other.getString("busSeq");
            String innNbr = other.getString("innNbr");
            String prdIst = other.getString("prdIst");
            String busCod = other.getString("busCod");
            // Joins four reply fields with "|", for example "S1|N2|P3|C4". A missing field appears
            // as the text "null" because of string concatenation.
            info.setBankRefKey(busSeq+"|"+innNbr+"|"+prdIst+"|"+busCod);
            result.add(info);

        }
        return result;
    }

    public String getFirstPageTag() {
        return "1";
    }

    public String getNextPageTag(String rspStr, String pageTag) {
        return "" + (Integer.parseInt(pageTag) + 1);
    }

    /**
     * Reads pages from the first srchPageZ1 entry. The pageTag passed in is already the next page,
     * so subtracting one gives the page just fetched, and the query stops once that reaches the
     * total.
     */
    public boolean isLastPage(String rspStr, String pageTag) {
        JSONObject request= JSONObject.parseObject(rspStr);
        JSONObject resp=request.getJSONObject("response");
        JSONObject body=resp.getJSONObject("body");
         JSONArray srchPageArray=body.getJSONArray("srchPageZ1");
         JSONObject first = (JSONObject) srchPageArray.get(0);
         String pages = first.getString("pages");
         int page=Integer.parseInt(pages);
        // pageTag already points to the next page to fetch
        if (Integer.parseInt(pageTag) - 1 >=page ) {
            return true;
        }else
            return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Adds the form-urlencoded content type on top of the base connection setup.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    public boolean isNeedPage() {
        return true;
    }
}
