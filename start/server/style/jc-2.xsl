<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:param name="size_mode"/>
  <xsl:template match="/">
    <html><body class="{$size_mode}"><p>style 2</p>
      <xsl:for-each select="//TOPIC">
        <h2><xsl:value-of select="TITLE"/></h2>
        <xsl:for-each select=".//SIGNOFF"><div class="signoff" id="{@SIGNOFF-ID}">CK <xsl:value-of select="@CK-LEVEL"/></div></xsl:for-each>
      </xsl:for-each>
    </body></html>
  </xsl:template>
</xsl:stylesheet>
