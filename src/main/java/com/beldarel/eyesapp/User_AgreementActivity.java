/*
 * Shows the app's user agreement and privacy policy as one fixed block of Chinese text. On
 * creation it inflates a shared text layout, finds its text view and fills it with a hard-coded
 * HTML string that Html.fromHtml turns into styled text, so nothing is read from resources or the
 * network.
 */
package com.beldarel.eyesapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

/**
 * 用户协议页面
 */

public class User_AgreementActivity extends Activity {

	/**
	 * Assigned once, after setContentView, and used only to set the text in onCreate.
	 */
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before findViewById, because the lookup searches the view hierarchy that this
		// call inflates; in the other order the lookup would return null.
		setContentView(R.layout.layout_text);

		// layout_text must contain a TextView with this id, otherwise findViewById returns null
		// and the setText call below throws.
		textView = (TextView) findViewById(R.id.layout_text_tv);

		// Line breaks come only from the br tags, because HTML parsing treats literal newline
		// characters as whitespace, so the stray newline in item 5a shows as a space. The text is
		// static, so any change to the policy means editing this string.
		textView.setText(Html
				.fromHtml("国际眼科时讯尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，Contoso会按照本隐私权政策的规定使用和披露您的个人信息。"
						+ "但Contoso将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，"
						+ "Contoso不会将这些信息对外披露或向第三方提供。Contoso会不时更新本隐私权政策。<br>\n"
						+ "您在同意Contoso服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于Contoso服务使用协议不可分割的一部分。<br>\n"
						+ "1. 适用范围<br>\n"
						+ "a) 在您注册国际眼科时讯帐号时，您根据国际眼科时讯要求提供的个人注册信息；<br>\n"
						+ "b) 在您使用国际眼科时讯网络服务，或访问国际眼科时讯网页时，国际眼科时讯自动接收并记录的您的浏览器和计算机上的信息，"
						+ "包括但不限于您的IP地址、浏览器的类型、使用的语言、访问日期和时间、软硬件特征信息及您需求的网页记录等数据；<br>\n"
						+ "c) 国际眼科时讯通过合法途径从商业伙伴处取得的用户个人数据。<br>\n"
						+ "您了解并同意，以下信息不适用本隐私权政策：<br>\n"
						+ "a) 您在使用国际眼科时讯平台提供的搜索服务时输入的关键字信息；<br>\n"
						+ "b) 国际眼科时讯收集到的您在国际眼科时讯发布的有关信息数据，包括但不限于参与活动、成交信息及评价详情；<br>\n"
						+ "c) 违反法律规定或违反国际眼科时讯规则行为及国际眼科时讯已对您采取的措施。<br>\n"
						+ "2. 信息使用<br>\n"
						+ "a) 国际眼科时讯不会向任何无关第三方提供、出售、出租、分享或交易您的个人信息，除非事先得到您的许可，或该第三方和国际眼科时讯（含国际眼科时讯关联公司）单独或共同为您提供服务，"
						+ "且在该服务结束后，其将被禁止访问包括其以前能够访问的所有这些资料。<br>\n"
						+ "b)国际眼科时讯亦不允许任何第三方以任何手段收集、编辑、出售或者无偿传播您的个人信息。任何国际眼科时讯平台用户如从事上述活动，一经发现，国际眼科时讯有权立即终止与该用户的服务协议。<br>\n"
						+ "c) 为服务用户的目的，国际眼科时讯可能通过使用您的个人信息，向您提供您感兴趣的信息，包括但不限于向您发出产品和服务信息，或者与国际眼科时讯合作伙伴共享信息以便他们向您发送有关其产品和服务的信息（后者需要您的事先同意）。<br>\n"
						+ "3. 信息披露<br>\n"
						+ "在如下情况下，国际眼科时讯将依据您的个人意愿或法律的规定全部或部分的披露您的个人信息：<br>\n"
						+ "a) 经您事先同意，向第三方披露；<br>\n"
						+ "b) 为提供您所要求的产品和服务，而必须和第三方分享您的个人信息；<br>\n"
						+ "c) 根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；<br>\n"
						+ "d) 如您出现违反中国有关法律、法规或者国际眼科时讯服务协议或相关规则的情况，需要向第三方披露；<br>\n"
						+ "e) 如您是适格的知识产权投诉人并已提起投诉，应被投诉人要求，向被投诉人披露，以便双方处理可能的权利纠纷；<br>\n"
						+ "f) 在国际眼科时讯平台上创建的某一交易中，如交易任何一方履行或部分履行了交易义务并提出信息披露请求的，国际眼科时讯有权决定向该用户提供其交易对方的联络方式等必要信息，以促成交易的完成或纠纷的解决。<br>\n"
						+ "g) 其它国际眼科时讯根据法律、法规或者网站政策认为合适的披露。<br>\n"
						+ "4. 信息存储和交换<br>\n"
						+ "国际眼科时讯收集的有关您的信息和资料将保存在国际眼科时讯及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或国际眼科时讯收集信息和资料所在地的境外并在境外被访问、存储和展示。<br>\n"
						+ "5. Cookie的使用<br>\n"
						+ "a) 在您未拒绝接受cookies的情况下，国际眼科时讯会在您的计算机上设定或取用国际眼科时讯\n，以便您能登录或使用依赖于cookies的国际眼科时讯平台服务或功能。国际眼科时讯使用cookies可为您提供更加周到的个性化服务，包括推广服务。<br>\n"
						+ "b) 您有权选择接受或拒绝接受cookies。您可以通过修改浏览器设置的方式拒绝接受cookies。但如果您选择拒绝接受cookies，则您可能无法登录或使用依赖于cookies的国际眼科时讯网络服务或功能。<br>\n"
						+ "c) 通过国际眼科时讯所设cookies所取得的有关信息，将适用本政策。<br>\n"
						+ "6. 信息安全<br>\n"
						+ "a) 国际眼科时讯帐号均有安全保护功能，请妥善保管您的用户名及密码信息。Contoso将通过对用户密码进行加密等安全措施确保您的信息不丢失，不被滥用和变造。尽管有前述安全措施，但同时也请您注意在信息网络上不存在“完善的安全措施”。<br>\n"
						+ "b) 在使用国际眼科时讯网络服务进行网上交易时，您不可避免的要向交易对方或潜在的交易对方披露自己的个人信息，如联络方式或者邮政地址。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，尤其是国际眼科时讯用户名及密码发生泄露，请您立即联络国际眼科时讯客服，以便国际眼科时讯采取相应措施。<br>"));
	}
}
